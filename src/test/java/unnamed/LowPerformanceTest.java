/*
 * Drives one race until the frame-time check flags low performance, answers the resulting prompt
 * Yes, and checks that slowDevice is set and stored and that a new race reaches state 401. It then
 * leaves that race for the main menu's store and checks that a Yes there buys item 4 with all 500
 * coins. This shows the prompt's answer no longer handles later dialogs.
 */
package unnamed;

import static org.junit.Assert.*;

import com.renderedideas.game.GameDriver;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Storage;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class LowPerformanceTest {

    @Test
    public void slowFramesOfferLowGraphics() {
        GameDriver.start();
        GameDriver.toMenu(false);
        GameDriver.toRace(true);
        GameController controller = GameMIDlet.instance.controller;
        Object race = GameDriver.screen();
        // fast frames count against the slow ones: 10 fast, then slow ones up to the prompt
        for (int i = 0; i < 10; i++) {
            // Ten fast frames are fed first so that the slow count below must also cancel them.
            controller.checkPerformance(100);
        }
        int slow = 0;
        // The private flag is read by reflection on every frame; the 1000 bound on slow frames
        // stops the loop from spinning forever if the prompt never comes.
        while (!(Boolean) GameDriver.field(GameController.class, controller, "lowPerfPrompted")) {
            controller.checkPerformance(10);
            assertTrue(++slow < 1000);
        }
        // 10 fast frames plus 85 slow ones leave 75 net slow frames, hence 85 as the least count.
        assertTrue("75 net slow frames, not " + slow, slow >= 85);
        GameDriver.waitFor("the prompt", GameDriver::dialogOpen);
        assertEquals("Low performance detected", ((Alert) GameDriver.current()).getTitle());
        GameDriver.answer(true);
        assertTrue(controller.slowDevice);
        assertEquals("true", Storage.getValue("slowDevice"));
        GameDriver.waitFor("the new race", () -> GameDriver.screen() != race && GameDriver.screen() != null
            && ((RoadScene) GameDriver.screen()).state == 401);
        GameDriver.paint();
        // the request ends with its answer: in the menu's store, Yes buys the item
        GameDriver.key(GameDriver.FIRE);
        // FIRE paused the race, and this tap is the pause menu's exit, which leaves an ad dialog
        // over the menu.
        GameDriver.tap(280, 120); // exit
        GameDriver.waitFor("the menu after the ad", () -> !GameDriver.dialogOpen());
        GameDriver.tap(213, 174); // Store (160, 290)
        // Coins are set after the store opens, and 500 is exactly item 4's price, so 0 afterwards
        // proves that one purchase happened.
        GameController.totalCoins = 500;
        GameDriver.tap(290, 190); // item 4 (217, 316)
        GameDriver.answer(true);
        assertEquals(0, GameController.totalCoins);
        assertTrue(GameDriver.screen() instanceof MainMenuScreen);
    }
}
