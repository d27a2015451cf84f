// Stand-in for the M3G (JSR 184) renderer: it draws no 3D.
package javax.microedition.m3g;

public class Background {

    int color;
    Image2D image;

    public void setColor(int argb) {
        color = argb;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }
}
