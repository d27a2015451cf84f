// Stand-in for the M3G (JSR 184) renderer: it draws no 3D.
package javax.microedition.m3g;

public class Light {

    public static final int AMBIENT = 128;

    /**
     * The setters store nothing in this stub, unlike M3G, whose getters return the values set.
     */
    public void setMode(int mode) {
    }

    public void setColor(int rgb) {
    }

    public void setIntensity(float intensity) {
    }
}
