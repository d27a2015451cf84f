package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renderedideas.game.GameDriver;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Storage;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenSoundPromptThenMenu() {
        GameDriver.start();
        assertEquals(320, GameController.screenWidth);
        assertEquals(240, GameController.screenHeight);
        assertTrue(GameDriver.screen() instanceof SplashState);
        GameDriver.paint();
        GameDriver.waitFor("splash to end", () -> { GameDriver.key(GameDriver.RIGHT_SOFT); return GameDriver.screen() instanceof MainMenuScreen; });
        assertEquals(0, GameController.volume);
        assertEquals("0", Storage.getValue("volume"));
        GameDriver.paint();
    }
}
