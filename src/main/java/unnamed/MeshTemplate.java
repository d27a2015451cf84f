package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * One kind of model. Each appearance has its own texture, a mutable square RGB image that
 * LaneObject and RaceGame write into. sizes holds width, height and length, used by the
 * collision test.
 */
class MeshTemplate {

    public VertexBuffer vertices;
    public IndexBuffer triangles;
    public Appearance[] appearances;
    public float[] sizes;

    MeshTemplate(int count, int textureSize, float width, float height, float length) {
        vertices = new VertexBuffer();
        // One strip of four vertices, indices 0 to 3: a quad of two triangles.
        triangles = new TriangleStripArray(0, new int[]{4});
        // count is the number of looks of this kind; LaneObject.meshIndex picks one.
        appearances = new Appearance[count];
        for (int i = 0; i < count; i++) {
            appearances[i] = new Appearance();
            // No pixels are given, so the image is mutable. M3G needs textureSize to be a power of
            // two.
            appearances[i].setTexture(0, new Texture2D(new Image2D(Image2D.RGB, textureSize, textureSize)));
            appearances[i].setPolygonMode(new PolygonMode());
        }
        // sizes[2], the length, is what ImageSets uses for the ahead and beside tests.
        sizes = new float[]{width, height, length};
    }
}
