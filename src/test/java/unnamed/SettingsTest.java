package unnamed;

import static com.renderedideas.game.GameDriver.*;
import static org.junit.Assert.*;

import com.renderedideas.game.Storage;
import org.junit.Test;

/** What the game stores is read back by a new GameController (same JVM, same store). */
public class SettingsTest {

    @Test
    public void settingsSurviveARestart() {
        start();
        toMenu(false);
        // Items 3 and 4 are bought. Item 4 costs 500 and 100 coins are left, so item 3 costs 2100
        // - 500 - 100 = 1500.
        GameController.totalCoins = 2100;
        tap(213, 174); // store (159, 290)
        tap(290, 147); // item 3 (217, 245)
        answer(true);
        tap(290, 189); // item 4 (217, 315)
        answer(true);
        RaceGame.score = 1234;
        GameController.setTopName("Ann");
        Storage.setValue("slowDevice", "true"); // as the low performance prompt stores it

        // The constructor alone zeroes the coins; only init reads the store back.
        GameController restarted = new GameController();
        assertEquals(0, GameController.totalCoins);
        restarted.init();
        assertEquals(100, GameController.totalCoins);
        assertTrue(GameController.item3Purchased);
        assertFalse(GameController.item1Purchased || GameController.item2Purchased);
        // One purchase of item 4 raises the starting health from 100 to 150.
        assertEquals("150", Storage.getValue("startingHealth"));
        assertEquals("Ann", GameController.topName);
        assertEquals(1234, GameController.topScore);
        // "0" comes from the sound prompt's No; the menu was never left to store another value.
        assertEquals("0", Storage.getValue("volume"));
        assertTrue(restarted.slowDevice);

        // Storage rules; the game thread and the dialogs' event thread use it at once
        assertNull(Storage.getValue("never.set"));
        // Writes to one key while this thread reads another; the read value must never change or
        // fail.
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                Storage.setValue("twice", "" + i);
            }
        });
        writer.start();
        while (writer.isAlive()) {
            assertEquals("Ann", Storage.getValue("topName"));
        }
        // The last write wins: 99 is the final loop value.
        assertEquals("99", Storage.getValue("twice"));
    }
}
