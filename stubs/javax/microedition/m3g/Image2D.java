// Stand-in for the M3G (JSR 184) renderer: it draws no 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D {

    public static final int RGB = 99;

    // the lcdui picture of an immutable image, painted by Graphics3D.clear
    Image image;
    // RGB bytes of a mutable image, row by row; null when immutable
    private byte[] pixels;
    private int width;
    private int height;

    /**
     * The format is ignored in this stub; M3G rejects an unknown format with
     * IllegalArgumentException.
     */
    public Image2D(int format, Object image) {
        this.image = (Image) image;
    }

    public Image2D(int format, int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new byte[width * height * 3];
    }

    public void set(int x, int y, int w, int h, byte[] image) {
        if (pixels == null) {
            throw new IllegalStateException();
        }
        if (x < 0 || y < 0 || x + w > width || y + h > height) {
            throw new IllegalArgumentException();
        }
        for (int row = 0; row < h; row++) {
            System.arraycopy(image, row * w * 3, pixels, ((y + row) * width + x) * 3, w * 3);
        }
    }
}
