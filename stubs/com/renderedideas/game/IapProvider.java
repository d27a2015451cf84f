/*
 * STAND-IN for the phone's in-app billing service, which cannot be had here. It takes no payment:
 * every request answers unpaid, grants nothing and says so on the screen.
 */
package com.renderedideas.game;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public final class IapProvider {

    /**
     * The remove-ads purchase: unpaid, ads stay.
     */
    public boolean purchase() {
        return unpaid("Remove ads");
    }

    /**
     * The coin store: unpaid, no coins are added.
     */
    public boolean showStore() {
        return unpaid("Buy coins");
    }

    private boolean unpaid(String item) {
        System.out.println("Billing stand-in: " + item + ": unpaid, nothing granted");
        final Alert alert = new Alert(item, "Billing is not available: nothing was bought.", null, AlertType.INFO);
        final Display display = Display.getDisplay(GameMIDlet.instance);
        // after the dialog that led here has handed the screen back to the game canvas
        display.callSerially(new Runnable() {
            public void run() {
                display.setCurrent(alert, GameMIDlet.instance.gameCanvas);
            }
        });
        return false;
    }
}
