package unnamed;

import static org.junit.Assert.*;

import com.renderedideas.game.GameDriver;
import com.renderedideas.game.GameMIDlet;

import org.junit.Test;

public class VehicleChoiceTest {

    static int frame() {
        return (Integer) GameDriver.field(RoadScene.class, RaceGame.world, "backgroundFrame");
    }

    @Test
    public void bikeByItsPictureInLowGraphics() {
        GameDriver.start();
        GameDriver.toMenu(false);
        // With all three items set, Play must open the vehicle picker (asserted below).
        GameController.item1Purchased = GameController.item2Purchased = GameController.item3Purchased = true;
        GameDriver.tap(106, 174);
        assertFalse("the vehicle picker, not the graphics dialog", GameDriver.dialogOpen());
        GameDriver.frames(3);
        GameDriver.tap(250, 72); // above the truck's picture: nothing
        assertFalse(GameDriver.dialogOpen());
        GameDriver.key(GameDriver.CLEAR); // Back closes the picker, back to the menu
        assertTrue(GameDriver.screen() instanceof MainMenuScreen);
        assertFalse((Boolean) GameDriver.field(MainMenuScreen.class, GameDriver.screen(), "showingVehicleSelect"));
        GameDriver.tap(106, 174);
        // x 280 lies past 240, in the right quarter of the 320-pixel screen.
        GameDriver.tap(280, 120); // the bike's picture, in the right quarter of the screen
        GameDriver.waitFor("the graphics dialog", GameDriver::dialogOpen);
        // No picks low graphics, which sets slowDevice.
        GameDriver.answer(false);
        GameDriver.waitFor("the race", () -> GameDriver.screen() instanceof RoadScene && RaceGame.world.state == 401);
        assertTrue(RaceGame.playerCar.type instanceof Bike);
        assertTrue(GameMIDlet.instance.controller.slowDevice);
        // low graphics: the three road pictures take turns while the car moves
        boolean[] seen = new boolean[3];
        GameDriver.waitFor("all three road pictures", () -> {
            // frame() is used as an index, so it must stay within 0 to 2.
            seen[frame()] = true;
            return seen[0] && seen[1] && seen[2];
        });
        GameDriver.paint();
    }
}
