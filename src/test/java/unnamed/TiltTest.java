/*
 * Checks that an accelerometer steers the car with no key input, first to one road edge and then,
 * after a spell held flat, across to the other edge.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import com.renderedideas.game.GameDriver;

import org.junit.Test;

public class TiltTest {

    @Test
    public void tiltSteersWithoutKeys() {
        // Set before start, since the sensor counts as present only while this property exists.
        System.setProperty("accelerometer.tilt", "3,3.5,9");
        GameDriver.start();
        assertTrue(GameController.accelerometerAvailable);
        GameDriver.toMenu(false);
        GameDriver.toRace(true);
        GameDriver.waitFor("the car to slide to a road edge",
            () -> Math.abs(TransformUtil.getX(RaceGame.playerCar.transform)) > 1.8f);
        float edge = TransformUtil.getX(RaceGame.playerCar.transform);
        // held flat (roll 0) for a while, then tilted the other way: it still steers
        System.setProperty("accelerometer.tilt", "0,0,9");
        GameDriver.frames(10);
        // Only x changes sign: Accelerometer gives pitch about 17.3° for x = 3 and about -17.3°
        // here, while roll stays about 21.3°.
        System.setProperty("accelerometer.tilt", "-3,3.5,9");
        GameDriver.waitFor("the car to slide to the other edge",
            () -> TransformUtil.getX(RaceGame.playerCar.transform) * edge < -3.2f);
    }
}
