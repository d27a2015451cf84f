/*
 * Shows the ad picture centred on a black screen; a key press, tap or the back key ends the
 * program.
 */
package unnamed;

import com.renderedideas.game.AdManager;
import com.renderedideas.game.GameImage;
import com.renderedideas.game.GameMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * The exit ad. Any key or tap closes the game.
 */
final class AdState extends BaseScreen {

    private GameImage adImage;

    AdState(GameController controller) {
        this.adImage = new GameImage(AdManager.AD_IMAGE);
    }

    public final void update(float elapsedTime) {
    }

    public final void paint(Graphics g) {
        GameImage.fillRect(g, 0, 0, GameController.screenWidth, GameController.screenHeight, 0, 0, 0);
        // Centred: on a 240-pixel-wide screen a 100-pixel-wide picture is drawn at x = 120 - 50 =
        // 70.
        GameImage.draw(g, this.adImage, GameController.screenWidth / 2 - this.adImage.getWidth() / 2, GameController.screenHeight / 2 - this.adImage.getHeight() / 2);
    }

    public final void onKeyPressed(int keyCode) {
        GameMIDlet.instance.exit();
    }

    public final void onPointerPressed(int x, int y) {
        GameMIDlet.instance.exit();
    }

    public final void onBackKey() {
        GameMIDlet.instance.exit();
    }
}
