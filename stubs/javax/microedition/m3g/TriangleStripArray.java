// Stand-in for the M3G (JSR 184) renderer: it draws no 3D.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

    /**
     * Checks nothing, unlike M3G, which throws for a null or empty stripLengths or a strip shorter
     * than 3.
     */
    public TriangleStripArray(int firstIndex, int[] stripLengths) {
    }
}
