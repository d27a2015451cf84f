/*
 * Collects the emulator's message texts in log, so that opened can wait for the line written when
 * the MIDlet hands a URL to the device. The test taps the menu's two link buttons and waits for
 * each URL. It then taps exit, which brings up the ad screen, and taps that screen to end the
 * MIDlet. It checks that the canvas's running flag goes from true to false.
 */
package unnamed;

import static com.renderedideas.game.GameDriver.*;
import static org.junit.Assert.*;

import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.MainCanvas;
import java.util.Vector;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The web links and the exit, on the touch phone. */
public class ExitTest {

    static final Vector<String> log = new Vector<>();

    static void opened(String url) {
        waitFor(url, () -> log.contains("MIDlet requests that the device handle the following URL: " + url));
    }

    @Test
    public void linksThenExitAdThenTheEnd() {
        Message.addListener((type, title, text, e) -> log.add(text));
        start();
        toMenu(false);
        tap(180, 225); // studio page (135, 375)
        opened("http://gamestudio.example/fb/facebook.php");
        tap(230, 225); // feedback page (172, 375)
        opened("http://gamestudio.example/feedback/feedback.php");
        assertTrue(screen() instanceof MainMenuScreen);

        tap(300, 10); // exit (225, 16)
        assertTrue(screen() instanceof AdState);
        paint();
        MainCanvas canvas = GameMIDlet.instance.gameCanvas;
        assertTrue((Boolean) field(MainCanvas.class, canvas, "running"));
        // the press ends the MIDlet, so the release must not look its display up again
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
        display.pointerPressed(160, 120);
        display.pointerReleased(160, 120);
        // waitFor's 20-second limit applies, so a loop that keeps running fails the test.
        waitFor("the game loop to stop", () -> !(Boolean) field(MainCanvas.class, canvas, "running"));
    }
}
