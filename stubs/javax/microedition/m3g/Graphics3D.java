// Stand-in for the M3G (JSR 184) renderer: it draws no 3D.
// clear paints the background on the bound lcdui Graphics; render draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    public static final int ANTIALIAS = 2;
    public static final int DITHER = 4;
    public static final int TRUE_COLOR = 8;

    private static Graphics3D instance;
    private Graphics target;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /**
     * The depth-buffer flag and hints are ignored. A second bind replaces the target without the
     * IllegalStateException M3G throws.
     */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void clear(Background background) {
        if (background != null && background.image != null) {
            target.drawImage(background.image.image, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        target.setColor(background == null ? 0 : background.color & 0xffffff);
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
    }

    public void addLight(Light light, Transform transform) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }
}
