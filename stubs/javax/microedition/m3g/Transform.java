// Stand-in for the M3G (JSR 184) renderer: it draws no 3D.
// The matrix work is real: a 4x4 float matrix, row-major as get(float[16]) gives it, so index
// 3, 7 and 11 hold the X, Y and Z translation. The post* methods multiply on the right, as M3G.
package javax.microedition.m3g;

public class Transform {

    private float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1.0f : 0.0f;
        }
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[]{1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
    }

    public void postScale(float sx, float sy, float sz) {
        postMultiply(new float[]{sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1});
    }

    // Turns by angle degrees about the axis (ax, ay, az), which need not be of unit length.
    public void postRotate(float angle, float ax, float ay, float az) {
        // A zero axis gives NaN in this stub, whereas M3G throws IllegalArgumentException unless
        // the angle is 0.
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        float x = ax / len;
        float y = ay / len;
        float z = az / len;
        float c = (float) Math.cos(Math.toRadians(angle));
        float s = (float) Math.sin(Math.toRadians(angle));
        float t = 1 - c;
        postMultiply(new float[]{
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
            0, 0, 0, 1});
    }

    private void postMultiply(float[] b) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                for (int k = 0; k < 4; k++) {
                    r[row * 4 + col] += m[row * 4 + k] * b[k * 4 + col];
                }
            }
        }
        m = r;
    }
}
