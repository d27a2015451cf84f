package unnamed;

import com.renderedideas.game.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Spawns the map's objects ahead of the camera as the road scrolls by. The map is plain text, one
 * entry a line: distance, type name, lane 1..4, period, wrong-way mark (1 or 0). Its first line
 * names the columns and is skipped. After the last entry the map starts again.
 */
final class RoadScroller {

    /**
     * Set by the constructor, so it always holds the scroller built last.
     */
    static RoadScroller instance;
    // the list the objects go into: RaceGame.roadManager, which is built after the scroller
    ImageSets target;
    // each entry is a Vector of its fields, as Strings
    private Vector entries;
    /**
     * Index of the next entry to spawn; wraps to 0 after the last entry.
     */
    private int next;
    /**
     * Distance travelled since the map last started again.
     */
    private float distance;

    RoadScroller() {
        instance = this;
    }

    /**
     * A map with no line break has only the header, so it loads no entries.
     */
    void load(String name) throws IOException {
        entries = new Vector();
        InputStream in = getClass().getResourceAsStream("/" + name);
        int c;
        do {
            c = in.read();
        } while (c != '\n' && c != -1);
        Vector fields = new Vector();
        StringBuffer field = new StringBuffer();
        do {
            c = in.read();
            // Any character up to a space ends a field, so tabs and the CR of CRLF lines split
            // fields but do not end the entry.
            if (c > ' ') {
                field.append((char) c);
            } else {
                if (field.length() > 0) {
                    fields.addElement(field.toString());
                    field.setLength(0);
                }
                // Blank lines add no entry, and a last line with no line break is still kept
                // because -1 ends it.
                if ((c == '\n' || c == -1) && fields.size() > 0) {
                    entries.addElement(fields);
                    fields = new Vector();
                }
            }
        } while (c != -1);
        in.close();
    }

    void scroll(float distance) {
        this.distance += distance;
    }

    void update() {
        if (target == null) {
            target = RaceGame.roadManager;
        }
        // Spawns every entry already passed, so one long scroll can spawn several in a single
        // update. Entries are expected in rising distance order; a smaller distance after a larger
        // one spawns at once.
        while (distance >= distanceOf(next)) {
            spawn((Vector) entries.elementAt(next));
            next++;
            if (next == entries.size()) {
                next = 0;
                // The lap restarts from the overshoot: with the last entry at 500 and distance
                // 503, the next lap starts at 3.
                distance -= distanceOf(entries.size() - 1);
            }
        }
    }

    private float distanceOf(int index) {
        return Float.parseFloat((String) ((Vector) entries.elementAt(index)).elementAt(0));
    }

    private void spawn(Vector entry) {
        String name = (String) entry.elementAt(1);
        int lane = Integer.parseInt((String) entry.elementAt(2));
        // A coin box, mesh 0, type 210. Traffic keeps type 210.
        MeshTemplate type = ImageSets.COIN_BOX;
        int meshIndex = 0;
        int typeId = 210;
        float speed = 0.0f;
        if (name.equals("COIN")) {
            typeId = 222;
        } else if (name.equals("HEALTH")) {
            meshIndex = 1;
            typeId = 224;
        } else if (name.equals("MAGNET")) {
            meshIndex = 2;
            typeId = 227;
        } else if (name.equals("BARRIER")) {
            type = ImageSets.BARRIER;
            typeId = 225;
        } else if (name.equals("BLOCK")) {
            type = ImageSets.BARRIER;
            meshIndex = 1;
            typeId = 226;
        } else {
            // traffic runs at 0.05 to 0.15 a frame, slower than the player's 0.25
            speed = 0.05f + Utility.randomInt(11) / 100.0f;
            if (name.equals("TRUCK")) {
                type = ImageSets.TRUCK;
            } else if (name.equals("VAN")) {
                type = ImageSets.VAN;
            } else if (name.equals("BUS")) {
                type = ImageSets.BUS;
            } else if (name.equals("TAXI")) {
                type = ImageSets.TAXI;
            } else if (name.equals("SUV")) {
                type = ImageSets.SUV;
            } else {
                type = ImageSets.BIKE;
            }
        }
        LaneObject obj = new LaneObject(type, meshIndex, speed, typeId, lane, Integer.parseInt((String) entry.elementAt(3)));
        obj.targetLane = lane;
        // 17 units ahead of the camera, like the roadside objects
        obj.transform.postTranslate(lane - 2.5f, -0.1f, RaceGame.world.getCameraZ() - 17);
        // Only the exact string "1" marks a wrong-way car. Setting it here replaces any car still
        // waiting to spin.
        if (entry.elementAt(4).equals("1")) {
            // RaceGame.updateGame turns it around and adds it when spinFrames reaches 1
            RaceGame.spinningCar = obj;
            RaceGame.spinFrames = 40;
        } else {
            target.add(obj);
        }
    }
}
