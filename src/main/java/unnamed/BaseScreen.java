package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameController forwards every update, paint, input and lifecycle event
 * to the current screen through these methods. A screen overrides the ones it needs; the others
 * do nothing.
 */
abstract class BaseScreen {

    /**
     * Abstract, so every screen must update and draw, even where update does nothing.
     */
    public abstract void update(float elapsedTime);

    public abstract void paint(Graphics g);

    public void onPointerPressed(int x, int y) {
    }

    /**
     * Unlike a press, a release carries no position.
     */
    public void onPointerReleased() {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackKey() {
    }

    public void onSwipe(int direction) {
    }

    public void releaseResources() {
    }
}
