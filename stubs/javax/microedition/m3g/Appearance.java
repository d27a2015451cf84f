// Stand-in for the M3G (JSR 184) renderer: it draws no 3D.
package javax.microedition.m3g;

public class Appearance {

    // One texture unit: the index is not looked at.
    private Texture2D texture;
    private PolygonMode polygonMode;

    /**
     * M3G throws IndexOutOfBoundsException for an index past its texture units; this stub does
     * not.
     */
    public void setTexture(int index, Texture2D texture) {
        this.texture = texture;
    }

    public Texture2D getTexture(int index) {
        return texture;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }
}
