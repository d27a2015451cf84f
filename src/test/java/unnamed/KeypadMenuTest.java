/*
 * Starts the game on the keypad device and drives the main menu by keys alone, reading
 * MainMenuScreen's selectedIndex after each press. The expected strings show that DOWN and UP wrap
 * between 1 and 10 and skip 4, and that RIGHT and LEFT move the same way. FIRE opens Help, the
 * left soft key opens About, and the right soft key on sound sets the volume to 100.
 */
package unnamed;

import static com.renderedideas.game.GameDriver.*;
import static org.junit.Assert.*;

import com.renderedideas.game.GameMIDlet;
import org.junit.Test;

/** The main menu on the keypad phone: the key cursor and selecting with FIRE or the soft keys. */
public class KeypadMenuTest {

    static int cursor() {
        return (Integer) field(MainMenuScreen.class, screen(), "selectedIndex");
    }

    /**
     * Presses the key n times and records the cursor after each press, space-separated with a
     * trailing space.
     */
    static String moves(int key, int n) {
        String s = "";
        for (int i = 0; i < n; i++) {
            key(key);
            s += cursor() + " ";
        }
        return s;
    }

    @Test
    public void cursorSkipsFourWrapsAndSelects() {
        startWithoutTouch();
        toMenu(false);
        assertFalse(GameMIDlet.instance.isTouchSupported());
        assertEquals(2, cursor());
        assertEquals("3 5 6 7 8 9 10 1 2 ", moves(DOWN, 9));
        assertEquals("1 10 9 8 7 6 5 3 2 ", moves(UP, 9));
        assertEquals("3 5 ", moves(RIGHT, 2));
        assertEquals("3 ", moves(LEFT, 1));

        moves(DOWN, 2); // 6: Help
        key(FIRE);
        assertTrue(MenuTest.on("showingHelp"));
        paint();
        key(FIRE); // select closes it
        assertFalse(MenuTest.on("showingHelp"));
        key(UP); // 5: About
        key(LEFT_SOFT);
        assertTrue(MenuTest.on("showingAbout"));
        key(CLEAR);
        assertFalse(MenuTest.on("showingAbout"));
        moves(DOWN, 2); // 7: sound
        key(RIGHT_SOFT);
        assertEquals(100, GameController.volume);
        paint();
        assertTrue(screen() instanceof MainMenuScreen);
    }
}
