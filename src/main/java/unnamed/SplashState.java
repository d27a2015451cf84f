package unnamed;

import com.renderedideas.game.GameImage;

import javax.microedition.lcdui.Graphics;

/**
 * The first screen: the splash picture for two seconds, then the question "sound on?". Yes
 * (key 101 or 103, or the yes button) or No (key 102, or the no button) opens the main menu.
 */
final class SplashState extends BaseScreen {

    /**
     * Two seconds at 25 updates a second.
     */
    private static final int SPLASH_UPDATES = 50;

    private GameController controller;
    private GameImage splashImage;
    private GameImage yesImage;
    private GameImage noImage;
    /**
     * Stops at SPLASH_UPDATES and never goes past it. GameDriver.toMenu waits for it to equal 50.
     */
    private int updates;

    SplashState(GameController controller) {
        this.controller = controller;
        this.splashImage = new GameImage("/splash.png");
        this.yesImage = new GameImage("/yes.png");
        this.noImage = new GameImage("/no.png");
        this.updates = 0;
    }

    public final void update(float elapsedTime) {
        if (this.updates < SPLASH_UPDATES) {
            this.updates++;
        }
    }

    public final void paint(Graphics g) {
        GameImage.draw(g, this.splashImage, 0, 0);
        // The prompt and buttons are drawn over the splash picture, and only once its time is up.
        if (this.updates < SPLASH_UPDATES) {
            return;
        }
        // Centred on the screen: x is half the width less half the text width.
        TextRenderer.drawString("Enable sound?", g, GameController.screenWidth / 2 - TextRenderer.getStringWidth("Enable sound?") / 2, GameController.screenHeight / 2 - TextRenderer.getFontHeight() / 2);
        GameImage.draw(g, this.yesImage, 0, GameController.screenHeight - this.yesImage.getHeight());
        GameImage.draw(g, this.noImage, GameController.screenWidth - this.noImage.getWidth(), GameController.screenHeight - this.noImage.getHeight());
    }

    public final void onKeyPressed(int keyCode) {
        // Keys and taps are ignored until the prompt shows.
        if (this.updates < SPLASH_UPDATES) {
            return;
        }
        if (keyCode == 101 || keyCode == 103) {
            this.controller.showMenu(true);
        } else if (keyCode == 102) {
            this.controller.showMenu(false);
        }
    }

    /**
     * The buttons answer taps within 1.5 times their size from their corner, as on the high-score
     * screen.
     */
    public final void onPointerPressed(int x, int y) {
        // With a 40x30 yes button, taps with x up to 60 and y from screenHeight-45 count. The
        // integer division rounds down.
        if (x <= this.yesImage.getWidth() * 3 / 2 && y >= GameController.screenHeight - this.yesImage.getHeight() * 3 / 2) {
            this.onKeyPressed(101);
        } else if (x >= GameController.screenWidth - this.noImage.getWidth() * 3 / 2 && y >= GameController.screenHeight - this.noImage.getHeight() * 3 / 2) {
            this.onKeyPressed(102);
        }
    }

    public final void releaseResources() {
        this.splashImage = null;
        this.yesImage = null;
        this.noImage = null;
    }
}
