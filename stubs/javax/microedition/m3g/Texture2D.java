// Stand-in for the M3G (JSR 184) renderer: it draws no 3D.
package javax.microedition.m3g;

public class Texture2D {

    private Image2D image;

    /**
     * No check here; M3G requires power-of-two sizes and throws IllegalArgumentException
     * otherwise.
     */
    public Texture2D(Image2D image) {
        this.image = image;
    }

    public Image2D getImage() {
        return image;
    }
}
