package unnamed;

import static com.renderedideas.game.GameDriver.*;
import static org.junit.Assert.*;

import com.renderedideas.game.Storage;
import org.junit.Test;

/** The main menu and the music toggle on the touch phone: taps hit the 240x400 layout (x*240/320, y*400/240). */
public class MenuTest {

    /**
     * Shared with StoreTest; the current screen must be a MainMenuScreen and the flag a boolean
     * field of it.
     */
    static boolean on(String flag) {
        return (Boolean) field(MainMenuScreen.class, screen(), flag);
    }

    @Test
    public void pagesBackSoundToggleAndExit() {
        start();
        toMenu(false);
        tap(20, 225); // About (15, 375)
        assertTrue(on("showingAbout"));
        paint();
        tap(20, 225); // its Back button
        assertFalse(on("showingAbout"));
        tap(80, 225); // Help (60, 375)
        assertTrue(on("showingHelp"));
        paint();
        // The open page takes this tap, so Play must not start and no dialog may open.
        tap(106, 174); // where Play lies under the page: nothing
        assertTrue(on("showingHelp"));
        assertFalse(dialogOpen());
        key(CLEAR);
        assertFalse(on("showingHelp"));
        assertTrue(screen() instanceof MainMenuScreen);

        // The scaling gives 130*240/320 = 97.5 and 225*400/240 = 375, the sound button's place.
        tap(130, 225); // sound button (97, 375): on
        assertEquals(100, GameController.volume);
        assertTrue(on("musicOn"));
        assertNotNull(MainMenuScreen.menuMusic);
        tap(130, 225); // off
        assertEquals(0, GameController.volume);
        assertFalse(on("musicOn"));
        tap(130, 225); // on again
        paint();
        assertEquals(100, GameController.volume);
        // "0" is left over from the sound prompt's No in the start-up flow.
        assertEquals("stored only when the menu is left", "0", Storage.getValue("volume"));

        key(CLEAR); // Back from the plain menu: the exit ad
        // Leaving the menu is what writes the volume, so 100 is stored only now.
        assertTrue(screen() instanceof AdState);
        assertEquals("100", Storage.getValue("volume"));
    }
}
