/*
 * Checks key steering, scoring, traffic and nitrous in one race. LEFT is held until the car rests
 * at x = -1.85, and after release accelX is 0. Traffic must include a taxi from the map. UP and
 * then a swipe up each start a boost.
 */
package unnamed;

import static org.junit.Assert.*;

import com.renderedideas.game.GameDriver;
import com.renderedideas.game.GameMIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.DisplayAccess;

public class RaceTest {

    static float x() {
        return TransformUtil.getX(RaceGame.playerCar.transform);
    }

    @Test
    public void steerScoreTrafficAndNitrous() {
        GameDriver.start();
        GameDriver.toMenu(false);
        GameDriver.toRace(true);
        // LEFT held: the car slides to the road edge and stays there; releasing stops the steering
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
        display.keyPressed(GameDriver.LEFT);
        GameDriver.waitFor("the left road edge", () -> x() < -1.8f);
        GameDriver.frames(5);
        // Five more frames with LEFT still down show the car is held at -1.85 and not pushed
        // further.
        assertEquals(-1.85f, x(), 1e-4f);
        display.keyReleased(GameDriver.LEFT);
        GameDriver.frames(2);
        // The delta of 0 requires steering input to be exactly zero two frames after release.
        assertEquals(0, GameController.accelX, 0);
        assertTrue(RaceGame.score > 0);
        GameDriver.waitFor("traffic from map.dat", () -> RaceGame.roadManager.entries.stream()
            .anyMatch(o -> ((LaneObject) o).type == ImageSets.TAXI));
        GameDriver.paint();
        // nitrous: the UP key, then (the first boost over) a swipe up
        GameDriver.key(GameDriver.UP);
        assertTrue(RaceGame.boostTimer > 0);
        // Right after UP the shown speed must be 50, give or take 1.
        assertEquals(50, RaceGame.displaySpeed, 1);
        GameDriver.paint();
        GameDriver.waitFor("the boost to end", () -> RaceGame.boostTimer <= 0);
        // The swipe runs upward from y 200 to y 80 at x 160 and is tried only after the first
        // boost has run out.
        GameDriver.swipe(160, 200, 160, 80);
        assertTrue(RaceGame.boostTimer > 0);
        assertEquals("the press's reverse target ends with the release", RaceGame.speedLimit, RaceGame.minSpeedTarget, 0);
        assertTrue(RaceGame.displaySpeed < 10);
    }
}
