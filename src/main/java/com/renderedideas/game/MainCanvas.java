package com.renderedideas.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameController;

/**
 * The full-screen game canvas. Its thread runs GameController.update() at the update rate and
 * repaints at the frame rate; keys and touches go to GameController in the game's own codes.
 */
public final class MainCanvas extends Canvas implements Runnable {

    /**
     * A press, drag and release longer than this, in pixels, is a swipe.
     */
    private static final int SWIPE_DISTANCE = 30;

    private int frameRate = 25;
    private int updateRate = 25;
    boolean running = true;
    boolean gesturesEnabled;
    private int pressX;
    private int pressY;

    MainCanvas() {
        // Full screen, so getWidth and getHeight give the whole display to the game.
        setFullScreenMode(true);
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setUpdateRate(int updateRate) {
        this.updateRate = updateRate;
    }

    /**
     * Each pass runs update once. It paints only when the frame time is due, then sleeps for the
     * rest of the update period.
     */
    public void run() {
        long nextFrame = 0;
        while (running) {
            long start = System.currentTimeMillis();
            GameController.update();
            if (start >= nextFrame) {
                // Both rates must be above 0; 0 divides by zero. At 25, a repaint comes at most
                // every 40 ms.
                nextFrame = start + 1000 / frameRate;
                repaint();
                // Waits until paint has finished, so the next update never runs during a paint.
                serviceRepaints();
            }
            // At 25 the period is 40 ms. A pass that took 55 ms gives -15, so the loop sleeps 1 ms
            // and still yields.
            long wait = 1000 / updateRate - (System.currentTimeMillis() - start);
            Utility.sleep(wait > 0 ? (int) wait : 1);
        }
    }

    /**
     * Passes the rate this frame could be drawn at, 1000 / its milliseconds, to the performance
     * check.
     */
    protected void paint(Graphics g) {
        long start = System.currentTimeMillis();
        GameMIDlet.instance.controller.paint(g);
        long took = System.currentTimeMillis() - start;
        // A frame under 1 ms counts as 1 ms, which avoids division by zero: 20 ms gives 50, 0 ms
        // gives 1000.
        GameMIDlet.instance.controller.checkPerformance((int) (1000 / (took > 0 ? took : 1)));
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -8) {
            GameController.onBackKey();
        } else if (gameKey(keyCode) != 0) {
            GameController.onKeyPressed(gameKey(keyCode));
        }
    }

    protected void keyRepeated(int keyCode) {
        // Unlike press and release, a repeat is forwarded even when gameKey returns 0.
        GameController.onKeyRepeated(gameKey(keyCode));
    }

    protected void keyReleased(int keyCode) {
        if (gameKey(keyCode) != 0) {
            GameController.onKeyReleased(gameKey(keyCode));
        }
    }

    protected void pointerPressed(int x, int y) {
        // Kept so the release can measure the swipe.
        pressX = x;
        pressY = y;
        GameController.onPointerPressed(x, y);
    }

    protected void pointerDragged(int x, int y) {
        GameController.onPointerDragged(x, y);
    }

    protected void pointerReleased(int x, int y) {
        // The controller gets the release before any swipe it makes.
        GameController.onPointerReleased(x, y);
        int dx = x - pressX;
        int dy = y - pressY;
        // Only the larger axis counts: dx 40, dy 10 passes 30 and is a right swipe.
        if (!gesturesEnabled || Math.max(Math.abs(dx), Math.abs(dy)) <= SWIPE_DISTANCE) {
            return;
        }
        // A tie between the axes counts as vertical.
        if (Math.abs(dx) > Math.abs(dy)) {
            GameController.onSwipe(dx > 0 ? GameMIDlet.SWIPE_RIGHT : GameMIDlet.SWIPE_LEFT);
        } else {
            // Screen y grows downward, so a negative dy is up.
            GameController.onSwipe(dy < 0 ? GameMIDlet.SWIPE_UP : GameMIDlet.SWIPE_DOWN);
        }
    }

    /**
     * The game's key codes: UP 'r', DOWN 's', LEFT 't', RIGHT 'u', FIRE 'e', left soft key 'g',
     * right soft key 'f', number keys 1 to 9 'h' to 'p'; 0 for any other key.
     */
    private int gameKey(int keyCode) {
        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
            // KEY_NUM1 to KEY_NUM9 are consecutive, so key 5 gives 'h' + 4 = 'l'.
            return 'h' + keyCode - KEY_NUM1;
        }
        if (keyCode == -6) {
            return 'g';
        }
        if (keyCode == -7) {
            return 'f';
        }
        // getGameAction maps the remaining keys to the device's own arrows and fire.
        switch (getGameAction(keyCode)) {
            case UP:
                return 'r';
            case DOWN:
                return 's';
            case LEFT:
                return 't';
            case RIGHT:
                return 'u';
            case FIRE:
                return 'e';
            default:
                return 0;
        }
    }
}
