package unnamed;

import static org.junit.Assert.*;

import com.renderedideas.game.GameDriver;

import org.junit.Test;

public class CollisionTest {

    /**
     * With the race paused (FIRE), takes the other objects off the road and puts o beside the
     * player, dx to its right; FIRE again resumes and the game loop runs into it.
     */
    static void meet(LaneObject o, float dx) {
        // 402 is the paused race.
        GameDriver.key(GameDriver.FIRE);
        assertEquals(402, RaceGame.world.state);
        // Inactive objects are out of the way, so only o can be hit.
        for (Object other : RaceGame.roadManager.entries) {
            ((LaneObject) other).active = false;
        }
        TransformUtil.setX(o.transform, TransformUtil.getX(RaceGame.playerCar.transform) + dx);
        // Same z as the player, so they meet at once when the race resumes.
        TransformUtil.setZ(o.transform, TransformUtil.getZ(RaceGame.playerCar.transform));
        RaceGame.roadManager.add(o);
        GameDriver.key(GameDriver.FIRE);
        // A pickup or road block shows the hit by turning inactive; traffic shows it by swaying.
        GameDriver.waitFor("the collision", () -> !o.active || o.swayTicks > 0);
    }

    @Test
    public void pickupsTrafficAndRoadBlock() {
        GameDriver.start();
        GameDriver.toMenu(false);
        GameDriver.toRace(true);
        int coins = RaceGame.coinsCollected;
        // Arguments as in RoadScroller.spawn: type, mesh, speed, type id (222 coin, 224 health,
        // 227 magnet, 226 block, 210 traffic), lane, period.
        meet(new LaneObject(ImageSets.COIN_BOX, 0, 0, 222, 3, -1), 0);
        assertEquals(coins + 1, RaceGame.coinsCollected);
        int health = RaceGame.health;
        meet(new LaneObject(ImageSets.COIN_BOX, 1, 0, 224, 3, -1), 0);
        assertEquals(health + 20, RaceGame.health);
        meet(new LaneObject(ImageSets.COIN_BOX, 2, 0, 227, 3, -1), 0);
        assertTrue(RaceGame.magnetTimer > 250);
        // traffic hit side-on: the taxi loses 20 and the van 5; the car is pushed aside
        LaneObject taxi = new LaneObject(ImageSets.TAXI, 0, 0.1f, 210, 3, 0);
        meet(taxi, 0.6f);
        assertEquals(health, RaceGame.health);
        GameDriver.frames(3);
        // Started 0.6 to the right and pushed past 0.7 within three frames.
        assertTrue(TransformUtil.getX(taxi.transform) > TransformUtil.getX(RaceGame.playerCar.transform) + 0.7f);
        RaceGame.playerCar.type = new Van();
        meet(new LaneObject(ImageSets.SUV, 0, 0.1f, 210, 3, 0), 0.6f);
        assertEquals(health - 5, RaceGame.health);
        // a road block breaks with a camera shake; the truck loses 10 on it
        RaceGame.playerCar.type = new Truck();
        LaneObject block = new LaneObject(ImageSets.BARRIER, 1, 0, 226, 3, -1);
        meet(block, 0.4f);
        assertTrue(RaceGame.flashTimer > 0);
        assertFalse(block.active);
        // 15 is 5 from the SUV plus 10 from the block.
        assertEquals(health - 15, RaceGame.health);
        // running into the back of a bus costs the truck 20, taken once
        meet(new LaneObject(ImageSets.BUS, 0, 0.1f, 210, 3, 0), 0);
        // 35 is 15 plus 20, so the bus hit counted only once.
        assertEquals(health - 35, RaceGame.health);
        GameDriver.paint();
    }
}
