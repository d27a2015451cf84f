/*
 * Runs the game's lifecycle and the phone's dialogs for it. The first startApp builds the canvas
 * and GameController and starts the canvas thread; later calls only resume the game. showDialog
 * stores the dialog's kind and its commands in shared fields, and commandAction reads them to go
 * back to the canvas and hand the answer to GameController. The other methods pass size, touch,
 * accelerometer, gesture, web and ad requests on to the canvas or the helper classes.
 */
package com.renderedideas.game;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.GameController;

/**
 * The start class. It builds the game canvas and GameController on the first startApp, and shows
 * the phone's own dialogs for the game, handing each answer back to GameController.
 */
public final class GameMIDlet extends MIDlet implements CommandListener, Accelerometer.Listener {

    /**
     * The direction codes MainCanvas passes to GameController.onSwipe; a swipe is horizontal only
     * when its x distance is the larger.
     */
    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    public static final int SWIPE_UP = 3;
    public static final int SWIPE_DOWN = 4;

    /**
     * Kinds of dialog that commandAction tells apart; CONFIRM_DIALOG is opened through
     * Platform.showConfirmDialog.
     */
    static final int CONFIRM_DIALOG = 1;
    static final int MESSAGE_DIALOG = 2;
    static final int OPTIONS_DIALOG = 3;
    static final int NAME_DIALOG = 4;

    private static final String FEEDBACK_URL = "http://gamestudio.example/feedback/feedback.php";

    public static GameMIDlet instance;

    public MainCanvas gameCanvas;
    public IapProvider iapProvider;
    public GameController controller;

    /**
     * The open dialog's kind and its two answers; the second is null on a message box.
     */
    int dialogType;
    /**
     * Only one dialog is tracked at a time: each showDialog overwrites these, and commandAction
     * matches the chosen command against firstCommand by identity.
     */
    Command firstCommand;
    Command secondCommand;

    public GameMIDlet() {
        instance = this;
        iapProvider = new IapProvider();
    }

    /**
     * A repeat call, such as after pauseApp, only resumes the game. Order matters on the first
     * call: the controller must exist before the thread starts, because MainCanvas.paint reads
     * instance.controller.
     */
    protected void startApp() {
        if (controller != null) {
            GameController.onResume();
            return;
        }
        gameCanvas = new MainCanvas();
        controller = new GameController();
        controller.init();
        Display.getDisplay(this).setCurrent(gameCanvas);
        new Thread(gameCanvas).start();
    }

    protected void pauseApp() {
        GameController.onPause();
    }

    protected void destroyApp(boolean unconditional) {
        gameCanvas.running = false;
    }

    public int getWidth() {
        return gameCanvas.getWidth();
    }

    public int getHeight() {
        return gameCanvas.getHeight();
    }

    public boolean isTouchSupported() {
        return gameCanvas.hasPointerEvents();
    }

    public boolean isAccelerometerAvailable() {
        return Accelerometer.isAvailable();
    }

    public void startAccelerometer() {
        Accelerometer.start(this);
    }

    public void onReading(double x, double y, double z, double pitch, double roll) {
        GameController.onAccelerometer(x, y, z, pitch, roll);
    }

    public void enableGestures() {
        gameCanvas.gesturesEnabled = true;
    }

    public void disableGestures() {
        gameCanvas.gesturesEnabled = false;
    }

    /**
     * The first answer starts the race in normal graphics, the second in low graphics.
     */
    public void showOptionsDialog(String title, String text, String first, String second) {
        showDialog(title, text, first, second, OPTIONS_DIALOG);
    }

    /**
     * OK calls controller.onDialogAccepted().
     */
    public void showMessageBox(String title, String text) {
        showDialog(title, text, "OK", null, MESSAGE_DIALOG);
    }

    /**
     * Asks for the player's name; OK hands it to GameController.setTopName.
     */
    public void getUserInput() {
        // The box starts with the current top name and takes at most 20 characters, so that name
        // must fit that limit.
        TextBox box = new TextBox("Enter your name", GameController.topName, 20, TextField.ANY);
        showDialog(box, "OK", "Cancel", NAME_DIALOG);
    }

    public void showFeedbackForm() {
        Platform.openUrl(FEEDBACK_URL);
    }

    /**
     * Shows the ad picture for three seconds, then the game again.
     */
    public void showAd() {
        try {
            Alert ad = new Alert(null, null, Image.createImage(AdManager.AD_IMAGE), null);
            ad.setTimeout(3000);
            // The alert returns to gameCanvas after its timeout; a missing ad picture is logged
            // and the game stays on screen.
            Display.getDisplay(this).setCurrent(ad, gameCanvas);
        } catch (java.io.IOException e) {
            System.out.println("GameMIDlet.showAd:" + e);
        }
    }

    public void exit() {
        // destroyApp clears the canvas's running flag, so its loop ends before the platform is
        // told the app is gone.
        destroyApp(true);
        notifyDestroyed();
    }

    void showDialog(String title, String text, String first, String second, int type) {
        Alert alert = new Alert(title, text, null, AlertType.CONFIRMATION);
        // With no timeout the alert stays until one of its commands is chosen.
        alert.setTimeout(Alert.FOREVER);
        showDialog(alert, first, second, type);
    }

    private void showDialog(Displayable dialog, String first, String second, int type) {
        dialogType = type;
        firstCommand = new Command(first, Command.OK, 1);
        dialog.addCommand(firstCommand);
        // Cleared so a message box doesn't keep the previous dialog's second command.
        secondCommand = null;
        if (second != null) {
            secondCommand = new Command(second, Command.CANCEL, 1);
            dialog.addCommand(secondCommand);
        }
        dialog.setCommandListener(this);
        Display.getDisplay(this).setCurrent(dialog);
    }

    /**
     * Every dialog goes back to the game canvas when it closes.
     */
    public void commandAction(Command c, Displayable d) {
        Display.getDisplay(this).setCurrent(gameCanvas);
        // Any command other than the first counts as the second answer. Declining an options
        // dialog starts low graphics; cancelling the name box does nothing, so the name stays as
        // it was.
        if (c != firstCommand) {
            if (dialogType == OPTIONS_DIALOG) {
                controller.startSlowGraphics();
            } else if (dialogType == CONFIRM_DIALOG) {
                controller.onDialogDeclined();
            }
            return;
        }
        if (dialogType == OPTIONS_DIALOG) {
            controller.startNormalGraphics();
        } else if (dialogType == NAME_DIALOG) {
            GameController.setTopName(((TextBox) d).getString());
        } else {
            controller.onDialogAccepted();
        }
    }
}
