package unnamed;

import static com.renderedideas.game.GameDriver.*;
import static org.junit.Assert.*;

import com.renderedideas.game.AdManager;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Storage;
import javax.microedition.lcdui.Alert;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The store and the remove-ads offer on the keypad phone. */
public class StoreTest {

    static int cursor() {
        return KeypadMenuTest.cursor();
    }

    static String title() {
        return current() instanceof Alert ? ((Alert) current()).getTitle() : null;
    }

    /** The billing stand-in's answer shows (it stays until dismissed), then the game again. */
    static void billing(String item) {
        waitFor(item, () -> item.equals(title()));
        // The billing Alert stays until it is dismissed, so the test sends DISMISS_COMMAND itself.
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess()
            .commandAction(Alert.DISMISS_COMMAND, current());
        waitFor("the game again", () -> !dialogOpen());
    }

    @Test
    public void buyItemsThenRemoveAds() throws Exception {
        // The keypad phone, so every step here goes through keys, not taps.
        startWithoutTouch();
        toMenu(false);
        GameController.totalCoins = 250;
        key(DOWN); // 3: store
        key(FIRE);
        assertTrue(MenuTest.on("showingStore"));
        // The store opens on item 4, and DOWN wraps to item 1, so item 4 is the last row.
        assertEquals(4, cursor());
        key(DOWN); // wraps to item 1
        assertEquals(1, cursor());
        key(LEFT_SOFT);
        assertEquals("Buy?", title());
        answer(true);
        // Item 1 costs 250 - 50 = 200 coins.
        assertEquals(50, GameController.totalCoins);
        assertTrue(GameController.item1Purchased);
        assertEquals("50", Storage.getValue("totalCoins"));
        assertEquals("true", Storage.getValue("item1Purchased"));
        // Once item 1 is bought, the cursor leaves its row and lands on item 4.
        assertEquals("off the bought row", 4, cursor());
        paint();

        GameController.totalCoins = 1000;
        // Item 4 can be bought again and again: each purchase adds 50 starting health (100, 150,
        // 200) and costs 500, so 1000 coins cover two.
        for (int health = 150; health <= 200; health += 50) {
            key(RIGHT_SOFT); // item 4
            answer(true);
            assertEquals("" + health, Storage.getValue("startingHealth"));
            // Each purchase leaves the cursor on 3; DOWN puts it back on item 4.
            assertEquals(3, cursor());
            key(DOWN);
        }
        assertEquals(0, GameController.totalCoins);

        key(RIGHT_SOFT); // too few coins
        assertEquals("Not enough coins", title());
        // Yes sends the player to the coin store; billing grants nothing there, so the coins stay
        // 0.
        answer(true); // -> the coin store
        billing("Buy coins");
        assertEquals(0, GameController.totalCoins);
        assertEquals("0", Storage.getValue("totalCoins"));

        key(FIRE); // closes the store
        assertFalse(MenuTest.on("showingStore"));
        // Keys skip entry 4: only code that sets the cursor reaches it.
        java.lang.reflect.Field f = MainMenuScreen.class.getDeclaredField("selectedIndex");
        f.setAccessible(true);
        f.set(screen(), 4);
        key(FIRE);
        assertEquals("Remove Ads", title());
        answer(true);
        billing("Remove ads");
        // Billing answered unpaid, so the ads stay on as before.
        assertTrue(AdManager.adsEnabled);
        assertEquals("interstitial", AdManager.adType);

        // the remove-ads request ends with its answer, Yes or No: Yes in the store buys again
        key(UP); // 3: store
        key(FIRE);
        // 500 coins are set only after the store is open, so a Yes can be seen to spend them.
        GameController.totalCoins = 500;
        key(RIGHT_SOFT); // item 4
        answer(true);
        assertEquals("after Yes to Remove Ads", 0, GameController.totalCoins);
        key(FIRE);
        f.set(screen(), 4);
        key(FIRE);
        // The same check after No: a later Yes in the store must still buy.
        answer(false);
        key(UP);
        key(FIRE);
        GameController.totalCoins = 500;
        key(RIGHT_SOFT);
        answer(true);
        assertEquals("after No to Remove Ads", 0, GameController.totalCoins);
    }
}
