// Stand-in for the M3G (JSR 184) renderer: it draws no 3D.
package javax.microedition.m3g;

public class Mesh {

    private Appearance appearance;

    /**
     * Null buffers are accepted in this stub; M3G throws NullPointerException for them.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance) {
        this.appearance = appearance;
    }

    public void setPickingEnable(boolean enable) {
    }

    public Appearance getAppearance(int index) {
        return appearance;
    }
}
