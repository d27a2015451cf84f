package com.renderedideas.game;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in MicroEmulator, in the test's own JVM, and plays it as a
 * player would: keys, taps and dialog answers go in through the emulator's display.
 */
public final class GameDriver {

    /**
     * Codes for keys with no character. Number keys use their character code instead (see number).
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    public static void start() {
        // The system class loader lets the tests read the same static fields the game changes.
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "320", "240",
            "com.renderedideas.game.GameMIDlet"});
    }

    /**
     * Starts the game on a 320x240 phone with keys and no touch screen.
     */
    public static void startWithoutTouch() {
        Headless.main(new String[]{"--usesystemclassloader", "--device", "device/keypad.xml",
            "com.renderedideas.game.GameMIDlet"});
    }

    /**
     * From the start: waits for the sound prompt and answers it, which opens the main menu.
     */
    public static void toMenu(boolean soundOn) {
        final Object splash = screen();
        // The splash is read before waiting, so a later screen change cannot break the cast. 50
        // must match SplashState.SPLASH_UPDATES.
        waitFor("the sound prompt", () -> ((Integer) field(splash.getClass(), splash, "updates")).intValue() == 50);
        key(soundOn ? LEFT_SOFT : RIGHT_SOFT);
    }

    /**
     * From the main menu of a touch phone with no vehicle bought: taps Play, answers the graphics
     * dialog (High or Low) and waits until the race runs (RoadScene state 401).
     */
    public static void toRace(boolean highGraphics) {
        // Screen coordinates on the 320x240 display.
        tap(106, 174);
        waitFor("the graphics dialog", () -> dialogOpen());
        answer(highGraphics);
        waitFor("the race", () -> screen() instanceof unnamed.RoadScene && ((unnamed.RoadScene) screen()).state == 401);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
    }

    public static void key(int keyCode) {
        // Press and release both go in, so the game sees a whole key stroke.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    /**
     * Number key 0 to 9.
     */
    public static void number(int n) {
        // A number key's code is its character: 5 gives 53.
        key('0' + n);
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    public static void swipe(int x1, int y1, int x2, int y2) {
        display().pointerPressed(x1, y1);
        // Only one drag event, at the midpoint.
        display().pointerDragged((x1 + x2) / 2, (y1 + y2) / 2);
        display().pointerReleased(x2, y2);
        settle();
    }

    /**
     * The game's current screen (GameController.currentState).
     */
    public static Object screen() {
        return field(unnamed.GameController.class, null, "currentState");
    }

    /**
     * Reads a field the game keeps to itself.
     */
    public static Object field(Class type, Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on that very class, so pass the class
            // that declares the field.
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            // Wrapped so that test methods need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /**
     * Answers the open dialog with its first (OK, Yes, High) or second (Cancel, No, Low) choice.
     */
    public static void answer(boolean first) {
        GameMIDlet midlet = GameMIDlet.instance;
        display().commandAction(first ? midlet.firstCommand : midlet.secondCommand, current());
        settle();
    }

    /**
     * The emulator hands input on from its own event thread: gives it time to arrive.
     */
    private static void settle() {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(GameMIDlet.instance);
        // twice: what the events queued ahead put in the queue is handled too
        display.callSerially(() -> display.callSerially(done::countDown));
        try {
            // A timeout or interrupt returns quietly, so settle never fails a test on its own.
            done.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
    }

    public static boolean dialogOpen() {
        // Any displayable other than the game canvas counts as open, such as a TextBox or an
        // Alert.
        return current() != GameMIDlet.instance.gameCanvas;
    }

    /**
     * Waits up to 20 seconds for the condition; fails when it never holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Polls every 20 ms.
            Utility.sleep(20);
        }
    }

    /**
     * Lets the game loop run for about n updates.
     */
    public static void frames(int n) {
        // 40 ms an update, or 25 a second; only approximate, since it just sleeps.
        Utility.sleep(n * 40);
    }

    /**
     * Draws one frame of the game canvas into a picture and returns it.
     */
    public static Image paint() {
        Image image = Image.createImage(320, 240);
        Graphics g = image.getGraphics();
        // Paints on the test thread, outside the emulator's own painting.
        GameMIDlet.instance.gameCanvas.paint(g);
        return image;
    }
}
