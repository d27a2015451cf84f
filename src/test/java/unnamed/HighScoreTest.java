/*
 * Starts a ScoreServer, points the score.server property at the port that start returns, and sends
 * one other player's score with a direct request. It then opens the high-score screen from the
 * main menu several times. With the default name the player gets no rank, and a named player with
 * a stored top score is listed and ranked. When the server is stopped the screen reaches
 * fetchFailed: the right soft key returns to the menu, and the left soft key fetches again from a
 * newly started server.
 */
package unnamed;

import static org.junit.Assert.*;

import com.renderedideas.game.GameDriver;

import org.junit.Test;

import scoreserver.ScoreServer;

/**
 * The global high scores from the main menu, through the score server stand-in.
 */
public class HighScoreTest {

    /**
     * Taps the menu's high-score button, waits until the named boolean field of the new screen
     * turns true, then paints one frame.
     */
    static HighScoreScreen open(String flag) {
        GameDriver.tap(280, 225);
        HighScoreScreen screen = (HighScoreScreen) GameDriver.screen();
        GameDriver.waitFor(flag, () -> (Boolean) GameDriver.field(HighScoreScreen.class, screen, flag));
        GameDriver.paint();
        return screen;
    }

    /**
     * A negative row returns the field itself, as for the single-string playerRank; otherwise it
     * indexes the field as a String array.
     */
    static Object field(HighScoreScreen screen, String name, int row) {
        Object value = GameDriver.field(HighScoreScreen.class, screen, name);
        return row < 0 ? value : ((String[]) value)[row];
    }

    @Test
    public void submitShowRankRetryBack() throws Exception {
        ScoreServer server = new ScoreServer();
        String host = "http://localhost:" + server.start(0);
        System.setProperty("score.server", host);
        new java.net.URL(host + "/s?name=Zed&score=900").openStream().close(); // another player
        GameDriver.start();
        GameDriver.toMenu(false);

        // the stored name is still "Player": no rank; back by tap
        HighScoreScreen screen = open("showingScores");
        assertEquals("Zed", field(screen, "names", 0));
        assertEquals("900", field(screen, "scores", 0));
        assertEquals("Player", field(screen, "names", 1));
        assertEquals("-", field(screen, "names", 2));
        assertEquals("---", field(screen, "playerRank", -1));
        GameDriver.tap(10, 235);
        assertTrue(GameDriver.screen() instanceof MainMenuScreen);

        // a named player: best first, with the rank; back by key
        GameController.topName = "Ann";
        GameController.topScore = 500;
        screen = open("showingScores");
        assertEquals("Ann", field(screen, "names", 1));
        assertEquals("500", field(screen, "scores", 1));
        assertEquals("2", field(screen, "playerRank", -1));
        GameDriver.key(GameDriver.LEFT_SOFT);
        assertTrue(GameDriver.screen() instanceof MainMenuScreen);

        // server down: the retry prompt; "no" goes back, "yes" fetches again once it is back
        server.stop();
        open("fetchFailed");
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertTrue(GameDriver.screen() instanceof MainMenuScreen);
        screen = open("fetchFailed");
        // The new port is set before the left soft key is pressed, and the test expects the retry
        // to use it.
        System.setProperty("score.server", "http://localhost:" + new ScoreServer().start(0));
        GameDriver.key(GameDriver.LEFT_SOFT);
        final HighScoreScreen retried = screen;
        GameDriver.waitFor("the scores", () -> (Boolean) GameDriver.field(HighScoreScreen.class, retried, "showingScores"));
        assertSame(screen, GameDriver.screen());
        assertEquals("Ann", field(screen, "names", 0));
        assertEquals("1", field(screen, "playerRank", -1));
    }
}
