package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one text renderer: white text in the phone's bold font. new TextRenderer() sets the font
 * up; the drawing and measuring calls are static.
 */
final class TextRenderer {

    /**
     * Set only by the constructor, so measuring before any new TextRenderer() throws
     * NullPointerException.
     */
    private static Font font;

    TextRenderer() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    static void drawString(String text, Graphics g, int x, int y) {
        // Every call sets the font and colour again, so settings a caller left on g are
        // overwritten.
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    static int getStringWidth(String text) {
        return font.stringWidth(text);
    }

    static int getFontHeight() {
        return font.getHeight();
    }
}
