package unnamed;

import javax.microedition.m3g.Transform;

/**
 * Moves work in world space: they add to the translation (index 3, 7 and 11 of the row-major
 * matrix), so a turned car or the tilted camera still moves along the road. Turns are about the
 * object's own axes.
 */
final class TransformUtil {

    /**
     * Writes the translation directly, so the object's rotation does not turn the move, unlike
     * postTranslate.
     */
    static void translate(Transform t, float x, float y, float z) {
        float[] m = new float[16];
        t.get(m);
        m[3] += x;
        m[7] += y;
        m[11] += z;
        t.set(m);
    }

    // degrees about the object's own X, then Y, then Z axis
    static void rotate(Transform t, float ax, float ay, float az) {
        t.postRotate(ax, 1.0f, 0.0f, 0.0f);
        t.postRotate(ay, 0.0f, 1.0f, 0.0f);
        t.postRotate(az, 0.0f, 0.0f, 1.0f);
    }

    static float getX(Transform t) {
        return get(t, 3);
    }

    static float getZ(Transform t) {
        return get(t, 11);
    }

    static void setX(Transform t, float x) {
        set(t, 3, x);
    }

    static void setZ(Transform t, float z) {
        set(t, 11, z);
    }

    /**
     * Each read copies the whole 16-float matrix; getX then getZ makes two copies.
     */
    private static float get(Transform t, int index) {
        float[] m = new float[16];
        t.get(m);
        return m[index];
    }

    /**
     * Changes only the one element and keeps the rest of the matrix.
     */
    private static void set(Transform t, int index, float value) {
        float[] m = new float[16];
        t.get(m);
        m[index] = value;
        t.set(m);
    }
}
