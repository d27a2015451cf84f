package unnamed;

import static org.junit.Assert.*;

import com.renderedideas.game.GameDriver;
import com.renderedideas.game.Storage;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.app.ui.Message;

import scoreserver.ScoreServer;

/**
 * The game over menu (RoadScene state 406) after a crash with too few coins to continue.
 */
public class GameOverTest {

    /**
     * Only reaches 406 when coins are too few for the save-me offer, as on a fresh start.
     */
    static RoadScene crash() {
        RaceGame.health = 1;
        RoadScene scene = (RoadScene) GameDriver.screen();
        GameDriver.waitFor("game over", () -> scene.state == 406);
        GameDriver.paint();
        return scene;
    }

    static void name(String text) {
        ((TextBox) GameDriver.current()).setString(text);
        GameDriver.answer(true);
    }

    @Test
    public void nameHighScoresPostRestartExit() throws Exception {
        // Port 0 takes a free port. The game finds the server through the score.server property.
        System.setProperty("score.server", "http://localhost:" + new ScoreServer().start(0));
        List<String> browser = new Vector<>();
        Message.addListener((level, title, text, e) -> browser.add(text));
        GameDriver.start();
        GameDriver.toMenu(false);
        GameDriver.toRace(true);
        RaceGame.score = 300;
        RoadScene scene = crash();
        int top = GameController.topScore;
        // The top score is exactly this run's score, and at least the 300 set.
        assertTrue(top >= 300 && top == (int) RaceGame.score);
        assertEquals(top + "", Storage.getValue("topScore"));

        // the name is still "Player", so the name box opens by itself; a blank name is ignored
        assertTrue(GameDriver.current() instanceof TextBox);
        // A name of only spaces leaves the stored name as "Player".
        name("  ");
        assertEquals("Player", Storage.getValue("topName"));
        GameDriver.tap(160, 45);
        // The '|' is stored as a space.
        name("Ann|Bo");
        assertEquals("Ann Bo", GameController.topName);
        assertEquals("Ann Bo", Storage.getValue("topName"));

        // global high scores: the new name and score are on the server; back to the menu
        GameDriver.tap(160, 106);
        HighScoreScreen scores = (HighScoreScreen) GameDriver.screen();
        GameDriver.waitFor("the scores", () -> (Boolean) GameDriver.field(HighScoreScreen.class, scores, "showingScores"));
        assertEquals("Ann Bo", ((String[]) GameDriver.field(HighScoreScreen.class, scores, "names"))[0]);
        assertEquals(top + "", ((String[]) GameDriver.field(HighScoreScreen.class, scores, "scores"))[0]);
        assertEquals("1", GameDriver.field(HighScoreScreen.class, scores, "playerRank"));
        GameDriver.key(GameDriver.LEFT_SOFT);
        // Back returns to the same game-over scene, not a new one.
        assertSame(scene, GameDriver.screen());

        // post score: the score page goes to the browser
        GameDriver.tap(160, 138);
        // The score page address carries value=<score>&.
        GameDriver.waitFor("the score page", () -> browser.toString().contains("value=" + top + "&"));

        // restart: a fresh run
        GameDriver.tap(80, 192);
        GameDriver.waitFor("the new run", () -> scene.state == 401);
        assertTrue(RaceGame.score < 300);
        assertEquals(100, RaceGame.health);

        // a lower score is not stored, and a named player is not asked again; exit from the keys
        crash();
        // A named player is not asked for a name again.
        assertFalse(GameDriver.dialogOpen());
        assertEquals(top + "", Storage.getValue("topScore"));
        // UP moves onto exit and FIRE selects it.
        GameDriver.key(GameDriver.UP);
        GameDriver.key(GameDriver.FIRE);
        assertTrue(GameDriver.screen() instanceof MainMenuScreen);
    }
}
