package unnamed;

import com.renderedideas.game.GameImage;

import java.util.Vector;

import javax.microedition.m3g.Graphics3D;

/**
 * The meshes are shared by every object of a kind and live until clearCache. An instance holds the
 * objects on the road. Lanes 1..4 lie at x = lane - 2.5, and forward is -Z.
 */
final class ImageSets {

    /**
     * Shared by every ImageSets. After clearCache they stay null until the next ImageSets is
     * built.
     */
    static MeshTemplate treeType, lightType1, lightType2, roadMesh, playerMesh, nitrousMesh;
    // Traffic and pickup textures are 64x64: LaneObject writes its indicator patches up to x 61,
    // y 54. COIN_BOX holds the coin, health and magnet (0, 1, 2); BARRIER the barrier and the
    // road block (0, 1).
    static MeshTemplate TRUCK, VAN, BUS, TAXI, SUV, BIKE, BARRIER, COIN_BOX;

    // 3x4 RGB patches for the indicator: off (dark) and on (amber)
    static final byte[] BASE_SHEET = patch(40, 40, 40);
    /**
     * 3 x 4 pixels of 3 bytes each makes 36 bytes.
     */
    static final byte[] ALT_SHEET = patch(255, 170, 0);

    public Vector entries;

    ImageSets() {
        // load fills all meshes and clearCache empties all, so TRUCK alone shows whether they are
        // loaded.
        if (TRUCK == null) {
            load();
        }
        entries = new Vector();
    }

    static void load() {
        treeType = new MeshTemplate(1, 64, 0.0f, 0.0f, 0.0f);
        lightType1 = new MeshTemplate(1, 64, 0.0f, 0.0f, 0.0f);
        lightType2 = new MeshTemplate(1, 64, 0.0f, 0.0f, 0.0f);
        // Texture2D takes only power-of-two sizes, so the road picture's width must be one.
        roadMesh = new MeshTemplate(1, new GameImage("/textures/road_texture1.png").getWidth(), 0.0f, 0.0f, 0.0f);
        // GameController.vehicleType must be set before the first load; a load after clearCache
        // picks up its current value.
        if (GameController.vehicleType.equals("bike")) {
            playerMesh = new Bike();
        } else if (GameController.vehicleType.equals("truck")) {
            playerMesh = new Truck();
        } else if (GameController.vehicleType.equals("car")) {
            playerMesh = new Van();
        } else {
            playerMesh = new MeshTemplate(1, 64, 0.7f, 0.6f, 1.4f);
        }
        nitrousMesh = new MeshTemplate(3, 64, 0.0f, 0.0f, 0.0f);
        TRUCK = new MeshTemplate(1, 64, 0.8f, 1.0f, 2.2f);
        VAN = new MeshTemplate(1, 64, 0.7f, 0.8f, 1.6f);
        BUS = new MeshTemplate(1, 64, 0.8f, 1.1f, 2.6f);
        TAXI = new MeshTemplate(1, 64, 0.7f, 0.6f, 1.4f);
        SUV = new MeshTemplate(1, 64, 0.75f, 0.7f, 1.5f);
        BIKE = new MeshTemplate(1, 64, 0.35f, 0.7f, 1.0f);
        // The collision test swaps a barrier's width and length.
        BARRIER = new MeshTemplate(2, 64, 0.3f, 0.5f, 1.0f);
        COIN_BOX = new MeshTemplate(3, 64, 0.4f, 0.4f, 0.4f);
    }

    static void clearCache() {
        treeType = lightType1 = lightType2 = roadMesh = playerMesh = nitrousMesh = null;
        TRUCK = VAN = BUS = TAXI = SUV = BIKE = BARRIER = COIN_BOX = null;
    }

    private static byte[] patch(int r, int g, int b) {
        byte[] pixels = new byte[36];
        for (int i = 0; i < 36; i += 3) {
            pixels[i] = (byte) r;
            pixels[i + 1] = (byte) g;
            pixels[i + 2] = (byte) b;
        }
        return pixels;
    }

    void add(LaneObject obj) {
        entries.addElement(obj);
    }

    // Updates each object and drops those whose update reports true.
    void update() {
        // After a removal the next object shifts into slot i, so i steps back to avoid skipping
        // it.
        for (int i = 0; i < entries.size(); i++) {
            if (((LaneObject) entries.elementAt(i)).update()) {
                entries.removeElementAt(i);
                i--;
            }
        }
    }

    void render(Graphics3D g) {
        for (int i = 0; i < entries.size(); i++) {
            LaneObject obj = (LaneObject) entries.elementAt(i);
            // meshIndex picks the appearance and must be below its count, e.g. 0 to 2 for
            // COIN_BOX.
            g.render(obj.type.vertices, obj.type.triangles, obj.type.appearances[obj.meshIndex], obj.transform);
        }
    }

    /**
     * Returns the speed of the nearest traffic ahead of obj in its lane whose gap to
     * obj, between their ends, is at most gap; -1 when there is none.
     */
    float checkAhead(LaneObject obj, float gap) {
        float result = -1.0f;
        float z = TransformUtil.getZ(obj.transform);
        // Forward is -Z, so the front is z minus half the length.
        float front = z - obj.type.sizes[2] / 2;
        for (int i = 0; i < entries.size(); i++) {
            LaneObject other = (LaneObject) entries.elementAt(i);
            float otherZ = TransformUtil.getZ(other.transform);
            // Gap from obj's front to the other's back. Example: obj at -10 with length 2 and
            // other at -15 with length 2 give -11 - (-14) = 3.
            float d = front - (otherZ + other.type.sizes[2] / 2);
            // otherZ < z means the other is ahead.
            if (isTraffic(other, obj) && other.lane == obj.lane && otherZ < z && d <= gap) {
                // The limit shrinks to each match, so the speed returned is the nearest one's.
                gap = d;
                result = other.speed;
            }
        }
        return result;
    }

    // True when other traffic is in the lane, or moving into it, beside obj.
    boolean isLaneBlocked(int lane, LaneObject obj) {
        float z = TransformUtil.getZ(obj.transform);
        for (int i = 0; i < entries.size(); i++) {
            LaneObject other = (LaneObject) entries.elementAt(i);
            if (isTraffic(other, obj) && (other.lane == lane || other.targetLane == lane)
                    && Math.abs(TransformUtil.getZ(other.transform) - z) < (other.type.sizes[2] + obj.type.sizes[2]) / 2 + 0.5f) {
                return true;
            }
        }
        return false;
    }

    // Pickups, road blocks, barriers and the roadside have period -1 and are not traffic.
    private static boolean isTraffic(LaneObject other, LaneObject obj) {
        // Leaves out obj itself and inactive objects.
        return other != obj && other.active && other.period != -1;
    }
}
