package unnamed;

import static org.junit.Assert.*;

import com.renderedideas.game.GameDriver;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Storage;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class CrashTest {

    /**
     * States used here: 401 racing, 403 loading, 405 crashing, 406 game over, 407 save-me offer.
     */
    static int state() {
        return RaceGame.world.state;
    }

    /**
     * Leaves the car one point of health and lets the map's traffic run into it: state 405, the
     * car rolls to a stop, then the save-me offer or game over.
     */
    static void crash(int coins) {
        // Set before the crash, since the coins decide whether the offer appears.
        GameController.totalCoins = coins;
        // One point left, so the next hit from the map's traffic ends the run.
        RaceGame.health = 1;
        GameDriver.waitFor("the crash", () -> state() == 405);
        assertEquals(0, RaceGame.health);
        GameDriver.waitFor("the car to stop", () -> state() == 406 || RaceGame.saveMeImage != null);
    }

    @Test
    public void crashSaveMeAndGameOver() {
        GameDriver.start();
        GameDriver.toMenu(false);
        GameDriver.toRace(true);
        crash(150);
        assertEquals(407, state());
        // This run's coins are added to the total when the offer opens.
        assertEquals("coins banked", 150 + RaceGame.coinsCollected, GameController.totalCoins);
        GameDriver.paint();
        // the car goes back 5 ahead of the camera: clear that stretch of road first
        for (Object o : RaceGame.roadManager.entries) {
            ((LaneObject) o).active = false;
        }
        GameDriver.tap(160, 120); // the centre of the save-me picture takes the offer
        assertEquals(401, state());
        // 150 less 100: the first offer cost 100, and the next costs 200.
        assertEquals(50, GameController.totalCoins);
        assertEquals("50", Storage.getValue("totalCoins"));
        assertEquals(100, RaceGame.health);
        assertEquals(200, RaceGame.coinCost);
        // too few coins for the next offer: game over
        crash(50);
        assertEquals(406, state());
        assertEquals(50 + RaceGame.coinsCollected, GameController.totalCoins);
        GameDriver.waitFor("the coins stored", () -> ("" + GameController.totalCoins).equals(Storage.getValue("totalCoins")));
        GameDriver.waitFor("the name prompt", GameDriver::dialogOpen);
        GameDriver.answer(false);
        GameDriver.tap(80, 200);
        // hidden and shown again while the new run loads, with no pause before: it loads on
        GameController.onPause();
        GameController.onResume();
        assertEquals(403, state());
        GameDriver.waitFor("the new run", () -> state() == 401);
        // taking the offer when only this run's coins bring the total up to its cost: the buy
        // prompt, coin store on the left, give up on the right
        RaceGame.coinsCollected = 20;
        crash(90);
        assertEquals(407, state());
        int total = GameController.totalCoins;
        // Key 5 takes the offer, as the tap did before.
        GameDriver.number(5);
        assertTrue(RaceGame.buyPromptShown);
        GameDriver.paint();
        GameDriver.tap(20, 200);
        Alert store = (Alert) GameDriver.current();
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, store);
        GameDriver.waitFor("the coin store to close", () -> !GameDriver.dialogOpen());
        // Closing the store buys nothing, so the total is unchanged.
        assertEquals(total, GameController.totalCoins);
        GameDriver.tap(300, 200);
        assertFalse(RaceGame.buyPromptShown);
        assertEquals(406, state());
        // a better run ended by the save-me countdown: the top score is stored and the name asked for
        GameDriver.waitFor("the name prompt", GameDriver::dialogOpen);
        GameDriver.answer(false);
        GameDriver.tap(80, 200);
        GameDriver.waitFor("the new run", () -> state() == 401);
        // Higher than any earlier run, so it must become the top score.
        RaceGame.score = 100000;
        crash(1000);
        // The offer is not answered, so its countdown leads to game over.
        GameDriver.waitFor("the countdown's end", () -> state() == 406);
        assertTrue(GameController.topScore >= 100000);
        assertEquals(GameController.topScore + "", Storage.getValue("topScore"));
        GameDriver.waitFor("the name prompt", GameDriver::dialogOpen);
    }
}
