/*
 * Checks that the screen is 320x240 and that the splash ignores the right soft key until its
 * update counter reaches 50. Then the same key answers the sound prompt, giving the menu with
 * volume 0, stored as "0".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renderedideas.game.GameDriver;
import com.renderedideas.game.Storage;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenSoundPromptThenMenu() {
        GameDriver.start();
        assertEquals(320, GameController.screenWidth);
        assertEquals(240, GameController.screenHeight);
        assertTrue(GameDriver.screen() instanceof SplashState);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertTrue("no answer before the prompt shows", GameDriver.screen() instanceof SplashState);
        // The private counter is read by reflection on each poll; at 50 the prompt is up.
        GameDriver.waitFor("the sound prompt", () -> ((Integer) GameDriver.field(SplashState.class, GameDriver.screen(), "updates")) == 50);
        GameDriver.paint();
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertTrue(GameDriver.screen() instanceof MainMenuScreen);
        assertEquals(0, GameController.volume);
        assertEquals("0", Storage.getValue("volume"));
        GameDriver.paint();
    }
}
