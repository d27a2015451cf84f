/*
 * Checks the pause flow of a race, where RaceGame.world.state is 401 while racing and 402 while
 * paused. FIRE and the pause icon pause, CLEAR and the resume button continue, and the score stays
 * put in between. The restart button shows the tip screen for at least two seconds and zeroes
 * score and coins. The exit button lands on the main menu with an Alert over it.
 */
package unnamed;

import static org.junit.Assert.*;

import com.renderedideas.game.GameDriver;
import com.renderedideas.game.GameMIDlet;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class PauseTest {

    static int state() {
        return RaceGame.world.state;
    }

    @Test
    public void pauseResumeRestartExit() {
        GameDriver.start();
        GameDriver.toMenu(false);
        GameDriver.toRace(true);
        GameDriver.key(GameDriver.FIRE);
        assertEquals(402, state());
        float score = RaceGame.score;
        GameDriver.frames(5);
        // The delta of 0 demands the exact same score after five frames.
        assertEquals("no race while paused", score, RaceGame.score, 0);
        GameDriver.paint();
        GameDriver.key(GameDriver.CLEAR);
        assertEquals(401, state());
        GameDriver.tap(20, 15);
        assertEquals("the pause icon", 402, state());
        GameDriver.tap(50, 120);
        assertEquals("resume", 401, state());
        // restart: the tip screen for at least 2 s, then a fresh run
        GameDriver.key(GameDriver.FIRE);
        // Nonzero values are planted so that the restart's reset is visible.
        RaceGame.score = 500;
        RaceGame.coinsCollected = 7;
        // Taken before the restart tap, so the 2000 ms bound covers the whole tip screen.
        long start = System.currentTimeMillis();
        GameDriver.tap(160, 120);
        GameDriver.waitFor("the tip screen", () -> GameMIDlet.instance.controller.showHelp);
        GameDriver.paint();
        GameDriver.waitFor("the new run", () -> state() == 401);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        // Below 5 rather than 0, because the new run may already have scored during its first
        // frames.
        assertTrue(RaceGame.score < 5);
        assertEquals(0, RaceGame.coinsCollected);
        // exit: the menu, with the ad stand-in's interstitial over it
        GameDriver.key(GameDriver.FIRE);
        GameDriver.tap(280, 120);
        assertTrue(GameDriver.screen() instanceof MainMenuScreen);
        assertTrue(GameDriver.current() instanceof Alert);
    }
}
