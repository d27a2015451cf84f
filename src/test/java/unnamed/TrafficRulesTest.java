/*
 * Tests lane rules on a paused race. checkAhead returns the speed of the nearest traffic ahead
 * within a range, or -1. isLaneBlocked counts cars in a lane or moving into it, and inactive ones
 * are skipped. The map feeds traffic, including wrong-way cars, and loops. Map cars change lanes
 * around slower traffic. TransformUtil moves in world space but turns about an object's own axes.
 */
package unnamed;

import static org.junit.Assert.*;

import com.renderedideas.game.GameDriver;

import javax.microedition.m3g.Transform;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrafficRulesTest {

    @BeforeClass
    public static void pausedRace() {
        GameDriver.start();
        GameDriver.toMenu(false);
        GameDriver.toRace(true);
        GameDriver.key(GameDriver.FIRE);
    }

    /**
     * targetLane is set equal to lane so the object does not start mid lane change.
     */
    static LaneObject put(ImageSets road, MeshTemplate type, int lane, float z, float speed, int period) {
        LaneObject o = new LaneObject(type, 0, speed, 210, lane, period);
        o.targetLane = lane;
        TransformUtil.setZ(o.transform, z);
        road.add(o);
        return o;
    }

    @Test
    public void nearestTrafficAheadAndBlockedLanes() {
        ImageSets road = new ImageSets();
        LaneObject me = put(road, ImageSets.TAXI, 2, 0, 0.1f, 0);
        put(road, ImageSets.TRUCK, 2, -2.05f, 0.07f, 0); // gap 0.25
        put(road, ImageSets.VAN, 2, -1.55f, 0.06f, 0); // gap 0.05, nearer
        put(road, ImageSets.COIN_BOX, 2, -1, 0, -1); // a pickup is not traffic
        put(road, ImageSets.SUV, 2, 1.5f, 0.12f, 0); // behind
        // Within 0.3 both the truck and the van are ahead, and the nearer van's speed 0.06 wins.
        // The pickup and the SUV behind are ignored.
        assertEquals(0.06f, road.checkAhead(me, 0.3f), 0);
        // A range of 0.01 reaches neither car, giving -1.
        assertEquals(-1, road.checkAhead(me, 0.01f), 0);
        LaneObject beside = put(road, ImageSets.BUS, 3, -1, 0.1f, 0);
        put(road, ImageSets.BIKE, 1, -6, 0.1f, 0);
        // The bus at z -1 blocks lane 3, while the bike at z -6 is too far ahead to block lane 1.
        assertTrue(road.isLaneBlocked(3, me));
        assertFalse(road.isLaneBlocked(1, me));
        beside.targetLane = 4;
        assertTrue("moving out of lane 3 into 4", road.isLaneBlocked(4, me));
        beside.active = false;
        assertFalse(road.isLaneBlocked(3, me));
    }

    @Test
    public void mapLoopsAndWrongWayCarTurnsAround() throws Exception {
        RoadScroller map = new RoadScroller();
        map.load("map.dat");
        map.target = new ImageSets();
        map.scroll(104);
        map.update();
        // 24 entries up to 103, the last one (a van in lane 3) coming the wrong way
        assertEquals(23, map.target.entries.size());
        LaneObject van = RaceGame.spinningCar;
        assertTrue(van.type == ImageSets.VAN && RaceGame.spinFrames == 40);
        assertEquals(0.5f, TransformUtil.getX(van.transform), 0);
        map.scroll(201);
        map.update();
        // the other 34 (one the wrong way) to 300, then the map again from 5
        assertEquals(57, map.target.entries.size());
        assertEquals(222, ((LaneObject) map.target.entries.lastElement()).typeId);
        // The second batch's wrong-way car replaced spinningCar; putting the van back lets the
        // resumed race bring it onto the road.
        RaceGame.spinningCar = van;
        // FIRE resumes the race paused in pausedRace.
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the wrong-way van", () -> RaceGame.roadManager.entries.contains(van));
        assertTrue(van.speed < 0);
        float z = TransformUtil.getZ(van.transform);
        GameDriver.frames(3);
        assertTrue("it comes towards the player", TransformUtil.getZ(van.transform) > z);
    }

    @Test
    public void mapTrafficDodgesWhatBlocksIt() throws Exception {
        // Test order is not fixed, and the previous test may have resumed the race, so it is
        // paused again here.
        if (RaceGame.world.state != 402) {
            GameDriver.key(GameDriver.FIRE);
        }
        // Emptied first so the last entry after one scroll is the taxi from map position 11.
        RaceGame.roadManager.entries.removeAllElements();
        RoadScroller map = new RoadScroller();
        map.load("map.dat");
        map.target = RaceGame.roadManager;
        map.scroll(11);
        map.update();
        LaneObject taxi = (LaneObject) RaceGame.roadManager.entries.lastElement(); // 11 TAXI 3
        // A slow truck two units ahead in the taxi's lane 3 is what it must dodge.
        put(RaceGame.roadManager, ImageSets.TRUCK, 3, TransformUtil.getZ(taxi.transform) - 2, 0.05f, 0);
        taxi.update();
        assertEquals("into the free lane beside it", 2, taxi.targetLane);
    }

    @Test
    public void movesInWorldSpaceTurnsAboutOwnAxes() {
        Transform t = new Transform();
        // After a 90° turn about Y, moving -1 along Z still lands at world z -1, so translation is
        // not turned with the object.
        TransformUtil.rotate(t, 0, 90, 0);
        TransformUtil.translate(t, 0, 0, -1);
        assertEquals(0, TransformUtil.getX(t), 1e-6f);
        assertEquals(-1, TransformUtil.getZ(t), 1e-6f);
        TransformUtil.rotate(t, 90, 0, 0);
        float[] m = new float[16];
        t.get(m);
        // In the row-major matrix, index 1 is the world-X part of the object's Y axis; 1 shows the
        // second turn was about its own turned X axis.
        assertEquals("its own Y axis now points along world X", 1, m[1], 1e-6f);
    }
}
