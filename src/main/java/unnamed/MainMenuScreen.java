/*
 * Draws the main menu and the overlays on top of it (about, help, store and vehicle select), and
 * answers key and pointer input by moving a selection index or acting on a tapped region. A set of
 * boolean flags decides which layer paint draws and how input is routed, and selectedIndex means
 * something different in each mode. Key input goes through selectCurrentItem, while pointer input
 * maps scaled coordinates straight to regions. Once a transition to another screen begins, the
 * started flag blocks further painting and input. releaseResources stops the menu music, drops
 * every image and saves the volume setting.
 */
package unnamed;

import com.renderedideas.game.GameImage;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.MusicTrack;
import com.renderedideas.game.Platform;
import com.renderedideas.game.Storage;

import javax.microedition.lcdui.Graphics;

final class MainMenuScreen extends BaseScreen {

    /**
     * Its meaning depends on the mode: 1 to 10 on the main menu, 1 to 4 (or 5) in the store, and 1
     * to 4 for taxi, car, truck and bike in vehicle select. It starts at 2, the main-menu item
     * that starts a game or opens vehicle select.
     */
    private int selectedIndex = 2;

    /**
     * Holds the thread returned by each menuMusic.play() call, so releaseResources can interrupt
     * the latest one. Every new play replaces it.
     */
    private Thread musicThread;

    /**
     * Supplies the click sound, the exit/ad path, the high-score screen and saving progress.
     */
    private GameController controller;

    /**
     * The images from menuImage to purchasedImage and menuButtonsImage load in the constructor.
     * The about, store and vehicle images load lazily in paint. releaseResources nulls all of
     * them.
     */
    private GameImage menuImage;
    private GameImage aboutImage;
    private GameImage storeImage;
    private GameImage backButton;
    private GameImage helpImage;
    private GameImage deactivateImage;
    private GameImage selectorImage;
    private GameImage buyButtonImage;
    private GameImage purchasedImage;
    private GameImage bikeImage;
    private GameImage carImage;
    private GameImage truckImage;
    private GameImage taxiImage;
    private GameImage menuButtonsImage;


    /**
     * Once set, paint, onKeyPressed and onPointerPressed do nothing. This stops a second tap from
     * starting another transition while the next screen is being shown.
     */
    private boolean started;
    private boolean showingAbout;
    /**
     * Mirrors whether GameController.volume is nonzero. The sound toggle flips it, and
     * releaseResources turns it back into a volume of 100 or 0.
     */
    private boolean musicOn;
    private boolean showingHelp;
    private boolean showingStore;
    /**
     * When true, this mode replaces the menu completely in paint and in onPointerPressed. The
     * about, help and store flags instead draw over the menu, checked in that order.
     */
    private boolean showingVehicleSelect;


    /**
     * Static, so a later menu screen rewinds the existing track instead of building a new one.
     */
    static MusicTrack menuMusic;

    public MainMenuScreen(GameController controller) {
        this.controller = controller;
        showingVehicleSelect = false;
        showingStore = false;
        showingHelp = false;
        musicOn = false;
        showingAbout = false;
        started = false;

        // The sound state starts out matching the saved volume, so the "deactivate" marker shows
        // whenever the volume is 0.
        if (GameController.volume != 0) {
            musicOn = true;
        } else {
            musicOn = false;
        }
        menuImage = new GameImage("/menu.png");
        // Help shows a different picture depending on whether an accelerometer is available.
        if (GameController.accelerometerAvailable)
            helpImage = new GameImage("/help.png");
        else
            helpImage = new GameImage("/help_keys.png");

        backButton = new GameImage("/back_button.png");
        buyButtonImage = new GameImage("/buy_button.png");
        deactivateImage = new GameImage("/deactivate.png");
        selectorImage = new GameImage("/selector.png");
        purchasedImage = new GameImage("/purchased.png");
        menuButtonsImage = new GameImage("/menu_buttons.png");
        // Music only starts when volume is nonzero. With volume 0 the track may still be null, and
        // onPause/onResume check for that.
        if (GameController.volume != 0) {
            // A track left over from an earlier menu screen is rewound and reused.
            if (menuMusic != null) {
                menuMusic.rewind();
            } else {
                menuMusic = new MusicTrack("/audio/menu", -1);
            }
            musicThread = menuMusic.play();
        }
    }

    /**
     * Does nothing: the menu changes only in response to input, never over time.
     */
    public final void update(float elapsedTimeInSec) {
    }

    /**
     * In vehicle-select mode, paint draws the vehicle row. Otherwise it draws the menu, then any
     * overlay, then the cursor, then the store's purchased badges, each on top of the last.
     */
    public final void paint(Graphics graphics) {
        if (started)
            return;

        if (showingVehicleSelect) {
            // carImage serves as the sentinel for all four vehicle images, which load together on
            // the first paint in this mode. Nulling the store and about images lets them be
            // collected meanwhile.
            if (carImage == null) {
                storeImage = null;
                aboutImage = null;
                carImage = new GameImage("/car.png");
                taxiImage = new GameImage("/taxi.png");
                truckImage = new GameImage("/truck.png");
                bikeImage = new GameImage("/bike.png");
            }

            // Clears the whole screen to black (0, 0, 0) before drawing the vehicles.
            GameImage.fillRect(graphics, 0, 0, GameController.screenWidth, GameController.screenHeight, 0, 0, 0);

            // Centers the title horizontally: with a 240-wide screen and a 100-wide string, x =
            // 120 - 50 = 70. It sits a quarter of the way down.
            TextRenderer.drawString("Select Vehicle", graphics, GameController.screenWidth / 2 - TextRenderer.getStringWidth("Select Vehicle") / 2, GameController.screenHeight / 4);

            // The screen is split into four quarter-width columns, each image centered vertically.
            // The taxi is always drawn; the others appear only once bought.
            GameImage.draw(graphics, taxiImage, 0, GameController.screenHeight / 2 - taxiImage.getHeight() / 2);

            if (GameController.item1Purchased)
                GameImage.draw(graphics, carImage, GameController.screenWidth / 4, GameController.screenHeight / 2 - carImage.getHeight() / 2);
            if (GameController.item2Purchased)
                GameImage.draw(graphics, truckImage, GameController.screenWidth / 2, GameController.screenHeight / 2 - truckImage.getHeight() / 2);
            if (GameController.item3Purchased)
                GameImage.draw(graphics, bikeImage, GameController.screenWidth * 3 / 4, GameController.screenHeight / 2 - bikeImage.getHeight() / 2);

            // The cursor appears only on devices without touch, and not while about or help covers
            // the screen.
            if (!GameMIDlet.instance.isTouchSupported() && !showingAbout && !showingHelp)
                drawSelectionCursor(graphics);
        } else { // Render menu
            GameImage.draw(graphics, menuImage, 0, 0);
            // The button strip is centered horizontally, with its top edge at half the screen
            // height.
            GameImage.draw(graphics, menuButtonsImage, GameController.screenWidth / 2 - menuButtonsImage.getWidth() / 2, GameController.screenHeight * 50 / 100);

            // Marks the sound button at a fixed position while music is off.
            if (!musicOn)
                GameImage.draw(graphics, deactivateImage, 110, 200);

            if (showingAbout) {
                // About and store never both stay loaded: loading one nulls the other.
                if (aboutImage == null) {
                    storeImage = null;
                    aboutImage = new GameImage("/about.png");
                }
                GameImage.draw(graphics, aboutImage, 0, 0);
                GameImage.draw(graphics, backButton, 0, GameController.screenHeight - backButton.getHeight());
            } else if (showingStore) {
                if (storeImage == null) {
                    aboutImage = null;
                    storeImage = new GameImage("/store.png");
                }

                GameImage.draw(graphics, storeImage, 0, 0);
                GameImage.draw(graphics, backButton, 0, GameController.screenHeight - backButton.getHeight());
                // Right-aligns the coin count with a 10% margin: on a 240-wide screen with text 30
                // wide, x = 240 - 30 - 24 = 186. y is 1% of the height.
                TextRenderer.drawString("" + GameController.totalCoins, graphics, GameController.screenWidth - TextRenderer.getStringWidth("" + GameController.totalCoins) - GameController.screenWidth * 10 / 100, GameController.screenHeight / 100);
                // The stored startingHealth value is right-aligned the same way, one font height
                // plus 1.5% of the screen height above the bottom edge.
                TextRenderer.drawString("" + Storage.getValue("startingHealth"), graphics, GameController.screenWidth - TextRenderer.getStringWidth("" + Storage.getValue("startingHealth")) - GameController.screenWidth * 10 / 100, GameController.screenHeight - TextRenderer.getFontHeight() - (int) (GameController.screenHeight * 1.5f / 100));
            } else if (showingHelp) {
                GameImage.draw(graphics, helpImage, 0, 0);
                GameImage.draw(graphics, backButton, 0, GameController.screenHeight - backButton.getHeight());
            }

            // The cursor is drawn after the overlay so it stays visible on top of the store.
            if (!GameMIDlet.instance.isTouchSupported() && !showingAbout && !showingHelp)
                drawSelectionCursor(graphics);

            // Badges for bought items sit right-aligned to x = 240, at 15%, 40% and 65% of the
            // screen height, one row per store item.
            if (showingStore) {
                if (GameController.item1Purchased)
                    GameImage.draw(graphics, purchasedImage, 240 - purchasedImage.getWidth(), 15 * GameController.screenHeight / 100);
                if (GameController.item2Purchased)
                    GameImage.draw(graphics, purchasedImage, 240 - purchasedImage.getWidth(), 40 * GameController.screenHeight / 100);
                if (GameController.item3Purchased)
                    GameImage.draw(graphics, purchasedImage, 240 - purchasedImage.getWidth(), 65 * GameController.screenHeight / 100);
            }
        }
    }

    /**
     * Codes 101, 102 and 103 act on the current item, and 114/116 and 115/117 move the selection.
     * In the store, code 101 leaves the store and puts the main-menu cursor on 3, the store entry.
     * On touch devices the act codes do nothing outside the store.
     */
    public final void onKeyPressed(int keyCode) {
        if (started)
            return;

        if (keyCode == 101) {
            if (showingStore) {
                showingStore = false;
                selectedIndex = 3;
                return;
            } else {
                if (!GameMIDlet.instance.isTouchSupported()) {
                    selectCurrentItem();
                    return;
                }
            }
        } else if (keyCode == 102 || keyCode == 103) {
            if (GameMIDlet.instance.isTouchSupported())
                return;
            selectCurrentItem();
            return;
        } else if (keyCode == 114 || keyCode == 116) {
            // move selection to the previous item
            if (showingVehicleSelect) {
                // The selection steps back, wraps from below 1 to 4, then skips downward past
                // vehicles not bought. Example: from taxi (1) it goes to 0 and wraps to 4. If
                // item3 is not bought it becomes 3, and if item2 is bought it stays 3 (truck).
                // Taxi at 1 always stops the skipping.
                selectedIndex--;
                if (selectedIndex <= 0)
                    selectedIndex = 4;
                if (selectedIndex == 4 && !GameController.item3Purchased)
                    selectedIndex--;
                if (selectedIndex == 3 && !GameController.item2Purchased)
                    selectedIndex--;
                if (selectedIndex == 2 && !GameController.item1Purchased)
                    selectedIndex--;
            } else if (showingStore) {
                // Wrapping lands on 5, which is turned straight into 4, then bought items are
                // skipped downward. Example: from 4 the index becomes 3. If item3 is bought it
                // becomes 2, and if item2 is not bought it stays 2. If item1 is bought, the index
                // lands on 4, which is always available.
                selectedIndex--;
                if (selectedIndex <= 0)
                    selectedIndex = 5;
                if (selectedIndex == 5)
                    selectedIndex--;
                if (selectedIndex == 3 && GameController.item3Purchased)
                    selectedIndex--;
                if (selectedIndex == 2 && GameController.item2Purchased)
                    selectedIndex--;
                if (selectedIndex == 1 && GameController.item1Purchased)
                    selectedIndex = 4;
            } else {
                // Index 4 is skipped, and going below 1 wraps to 10. Example: 5 becomes 4 and then
                // 3; 1 becomes 0 and then 10.
                selectedIndex--;
                if (selectedIndex == 4)
                    selectedIndex--;
                if (selectedIndex <= 0)
                    selectedIndex = 10;
            }
            return;
        } else if (keyCode == 115 || keyCode == 117) {
            // move selection to the next item
            if (showingVehicleSelect) {
                // Going past 4 wraps to taxi (1), and vehicles not bought are skipped upward.
                // Example: from 1 the index becomes 2. If item1 is not bought it becomes 3, and if
                // item2 is bought it stays 3. An unbought bike at 4 wraps to 1.
                selectedIndex++;
                if (selectedIndex > 4)
                    selectedIndex = 1;
                if (selectedIndex == 2 && !GameController.item1Purchased)
                    selectedIndex++;
                if (selectedIndex == 3 && !GameController.item2Purchased)
                    selectedIndex++;
                if (selectedIndex == 4 && !GameController.item3Purchased)
                    selectedIndex = 1;
            } else if (showingStore) {
                // Both 5 and anything above it wrap to 1, then bought items are skipped upward,
                // ending at 4 at the latest. Example: from 4 the index becomes 5, wraps to 1, and
                // becomes 2 if item1 is bought.
                selectedIndex++;
                if (selectedIndex == 5)
                    selectedIndex = 1;
                if (selectedIndex > 5)
                    selectedIndex = 1;
                if (selectedIndex == 1 && GameController.item1Purchased)
                    selectedIndex++;
                if (selectedIndex == 2 && GameController.item2Purchased)
                    selectedIndex++;
                if (selectedIndex == 3 && GameController.item3Purchased)
                    selectedIndex++;

            } else {
                // Index 4 is skipped here too, and going past 10 wraps to 1. Example: 3 becomes 4
                // and then 5; 10 becomes 11 and then 1.
                selectedIndex++;
                if (selectedIndex == 4)
                    selectedIndex++;
                if (selectedIndex > 10) {
                    selectedIndex = 1;
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Key releases are ignored; every action happens on press.
     */
    public final void onKeyReleased(int keyCode) {
    }

    /**
     * Vehicle select tests raw screen coordinates against the four quarter-width columns, inside a
     * vertical band as tall as the bike image. The first matching branch wins, so a tap at exactly
     * x = width/2 picks the car. Taps on unbought columns or outside the band do nothing.
     */
    public final void onPointerPressed(int x, int y) {
        if (started)
            return;
        if (showingVehicleSelect) {

            if (x >= 0 && x <= GameController.screenWidth / 4 && y >= GameController.screenHeight / 2 - bikeImage.getHeight() / 2 && y <= GameController.screenHeight / 2 + bikeImage.getHeight() / 2) {
                GameController.vehicleType = "taxi";
                started = true;
                GameController.showGraphicsOptions();
                return;
            } else if ((GameController.item1Purchased) && x > GameController.screenWidth / 4 && x <= GameController.screenWidth / 2 && y >= GameController.screenHeight / 2 - bikeImage.getHeight() / 2 && y <= GameController.screenHeight / 2 + bikeImage.getHeight() / 2) {
                GameController.vehicleType = "car";
                started = true;
                GameController.showGraphicsOptions();
                return;
            } else if ((GameController.item2Purchased) && x >= GameController.screenWidth / 2 && x <= GameController.screenWidth * 3 / 4 && y >= GameController.screenHeight / 2 - bikeImage.getHeight() / 2 && y <= GameController.screenHeight / 2 + bikeImage.getHeight() / 2) {
                GameController.vehicleType = "truck";
                started = true;
                GameController.showGraphicsOptions();
                return;
            } else if ((GameController.item3Purchased) && x >= GameController.screenWidth * 3 / 4 && x <= GameController.screenWidth && y >= GameController.screenHeight / 2 - bikeImage.getHeight() / 2 && y <= GameController.screenHeight / 2 + bikeImage.getHeight() / 2) {
                GameController.vehicleType = "bike";
                started = true;
                GameController.showGraphicsOptions();
                return;
            }
            return;
        }
        // scale pointer coordinates to the menu layout
        y = y * 400 / 240;
        x = x * 240 / 320;
        // The store has four buy rows at x >= 190; rows 1 to 3 respond only while their item is
        // unbought, while row 4 always responds. Any store tap that matches neither a row nor the
        // back button does nothing.
        if (showingStore) {
            if (x >= 190 && y >= 70 && y <= 120 && !GameController.item1Purchased) {
                GameController.buyItem(1);
                return;
            } else if (x >= 190 && y >= 150 && y <= 190 && !GameController.item2Purchased) {
                GameController.buyItem(2);
                return;
            } else if (x >= 190 && y >= 220 && y <= 270 && !GameController.item3Purchased) {
                GameController.buyItem(3);
                return;
            } else if (x >= 190 && y >= 290 && y <= 340) {
                GameController.buyItem(4);
                return;
            } else if (x <= 50 && y >= 350) {
                controller.playClick();
                showingStore = false;
                showingHelp = false;
                showingAbout = false;
                return;
            }
        } else if ((showingAbout || showingHelp) && !(x <= 50 && y >= 350)) {
            // The about and help pages cover the menu: only their back button takes a tap.
            return;
        } else if ((x >= 200 && y <= (40))) {
            controller.playClick();
            controller.showAdOrExit();
            return;
        } else if ((showingAbout || showingHelp || showingStore) && x <= 50 && y >= 350) {
            controller.playClick();
            showingStore = false;
            showingHelp = false;
            showingAbout = false;
            return;
        } else if (x <= 43 && y >= 350) {
            controller.playClick();
            showingAbout = true;
            return;
        } else if (x >= 43 && x <= 81 && y >= 350) {
            controller.playClick();
            showingHelp = true;
            return;
        } else if (x >= 81 && x <= 118 && y >= 350) {
            // Turning sound off plays no click, because the music is already being stopped.
            // Setting volume to 0 also makes onPause and onResume do nothing.
            if (musicOn) {
                // Pausing and then stopping halts the track. Because volume then reads 0, onPause
                // and onResume leave the track alone.
                musicOn = false;
                menuMusic.pause();
                menuMusic.stop();
                GameController.volume = 0;
                return;
            }
            // Turning sound on reuses or creates the track, starts a new play thread and sets the
            // volume to 100.
            controller.playClick();
            musicOn = true;
            if (menuMusic != null)
                menuMusic.rewind();
            else
                menuMusic = new MusicTrack("/audio/menu", -1);
            musicThread = menuMusic.play();
            GameController.volume = 100;
            return;
        } else if (x >= 118 && x <= 156 && y >= 350) {
            controller.playClick();
            Platform.openUrl("http://gamestudio.example/fb/facebook.php");
            return;
        } else if (x >= 156 && x <= 194 && y >= 350) {
            controller.playClick();
            GameMIDlet.instance.showFeedbackForm();
            return;
        } else if (x >= 194 && y >= 350) {
            controller.playClick();
            // started is set before switching screens, so no further menu input or painting
            // happens.
            started = true;
            controller.showHighScores();
            return;
        } else if (x >= 40 && x <= 120 && y >= 250 && y <= 330) {
            // With nothing bought, the game goes straight to graphics options without setting
            // vehicleType here. Otherwise vehicle select opens.
            controller.playClick();
            if (!GameController.item1Purchased && !GameController.item2Purchased && !GameController.item3Purchased) {
                started = true;
                GameController.showGraphicsOptions();
            } else
                showingVehicleSelect = true;
            return;
        } else if (x >= 120 && x <= 200 && y >= 250 && y <= 330) {
            // Opening the store puts the cursor on item 4, the one row that can always be bought.
            controller.playClick();
            showingHelp = false;
            showingAbout = false;
            showingStore = true;
            selectedIndex = 4;
        }
    }


    /**
     * Nothing to do on entry: the constructor already loads the images and starts the music.
     */
    public final void onEnter() {

    }

    /**
     * Pauses only an existing track while sound is on. This matches onResume, which starts it
     * again under the same condition.
     */
    public final void onPause() {
        if (menuMusic != null && GameController.volume != 0)
            menuMusic.pause();
    }

    /**
     * Each resume calls play again and replaces musicThread with the new thread.
     */
    public final void onResume() {
        if (menuMusic != null && GameController.volume != 0)
            musicThread = menuMusic.play();
    }

    /**
     * With any overlay or vehicle select open, the back key closes all of them silently. Only on
     * the plain menu does it click and go to the exit/ad path. This method does not check started.
     */
    public final void onBackKey() {

        if (showingAbout || showingHelp || showingStore || showingVehicleSelect) {
            showingHelp = false;
            showingAbout = false;
            showingStore = false;
            showingVehicleSelect = false;
            return;
        } else {
            controller.playClick();
            controller.showAdOrExit();
            return;
        }
    }

    /**
     * The volume is first reduced to exactly 100 or 0 from musicOn, then stored as a string under
     * "volume" once the music is stopped and the images are released.
     */
    public final void releaseResources() {
        if (musicOn) {
            GameController.volume = 100;
        } else {
            GameController.volume = 0;
        }
        if (menuMusic != null) {
            menuMusic.pause();
            menuMusic.stop();
        }
        // Interrupts only the thread from the latest play call; earlier ones were already
        // replaced.
        if (musicThread != null)
            musicThread.interrupt();

        menuButtonsImage = null;
        taxiImage = null;
        truckImage = null;
        carImage = null;
        bikeImage = null;
        purchasedImage = null;
        buyButtonImage = null;
        selectorImage = null;
        deactivateImage = null;
        helpImage = null;
        backButton = null;
        storeImage = null;
        aboutImage = null;
        menuImage = null;
        Storage.setValue("volume", GameController.volume + "");


    }

    /**
     * Picks the cursor position from selectedIndex for the current mode. Vehicle positions reuse
     * the column x values and carImage's height, which load together with the other vehicle
     * images. Index 4 and any value outside a mode's cases draw nothing.
     */
    private void drawSelectionCursor(Graphics graphics) {

        if (showingVehicleSelect) {
            switch (selectedIndex) {
                case 1:
                    GameImage.draw(graphics, selectorImage, 0, GameController.screenHeight / 2 - carImage.getHeight() / 2);
                    break;
                case 2:
                    GameImage.draw(graphics, selectorImage, GameController.screenWidth / 4, GameController.screenHeight / 2 - carImage.getHeight() / 2);
                    break;
                case 3:
                    GameImage.draw(graphics, selectorImage, GameController.screenWidth / 2, GameController.screenHeight / 2 - carImage.getHeight() / 2);
                    break;
                case 4:
                    GameImage.draw(graphics, selectorImage, GameController.screenWidth * 3 / 4, GameController.screenHeight / 2 - carImage.getHeight() / 2);
                    break;
            }
            return;
        }

        if (showingStore) {
            switch (selectedIndex) {
                case 1:
                    // Store rows are spaced 60 apart at x = 200: 45, 105, 165 and 225.
                    GameImage.draw(graphics, selectorImage, 200, 45);
                    break;
                case 2:
                    GameImage.draw(graphics, selectorImage, 200, 105);
                    break;
                case 3:
                    GameImage.draw(graphics, selectorImage, 200, 165);
                    break;


                case 4:
                    GameImage.draw(graphics, selectorImage, 200, 225);
                    break;
            }
            return;
        }

        switch (selectedIndex) {
            case 1:
                GameImage.draw(graphics, selectorImage, 272, 7);
                break;
            case 2:
                GameImage.draw(graphics, selectorImage, 60, 140);
                break;
            case 3:
                GameImage.draw(graphics, selectorImage, 150, 140);
                break;
            case 4:
                return;

            case 5:
                // Bottom-row items 5 to 10 share y = 400 * 53 / 100 = 212, with x stepping across
                // in roughly 50-pixel intervals.
                GameImage.draw(graphics, selectorImage, 0, 400 * 53 / 100);
                break;
            case 6:
                GameImage.draw(graphics, selectorImage, 45, 400 * 53 / 100);
                break;


            case 7:
                GameImage.draw(graphics, selectorImage, 95, 400 * 53 / 100);
                break;
            case 8:
                GameImage.draw(graphics, selectorImage, 145, 400 * 53 / 100);
                break;
            case 9:
                GameImage.draw(graphics, selectorImage, 195, 400 * 53 / 100);
                break;
            case 10:
                GameImage.draw(graphics, selectorImage, 245, 400 * 53 / 100);
                break;


            default:
                break;
        }
        return;
    }

    /**
     * The key-driven counterpart of onPointerPressed. Vehicle choices check again that the item
     * was bought, since the cursor could rest on one that was not. In the store, items 1 to 4 buy
     * and 5 saves progress. Main-menu cases run the same actions as the matching tap regions.
     * While about or help is open, no item is acted on; the overlay closes with a click instead.
     */
    private void selectCurrentItem() {
        if (!showingAbout && !showingHelp) {
            if (showingVehicleSelect) {
                switch (selectedIndex) {
                    case 1:
                        GameController.vehicleType = "taxi";
                        started = true;
                        GameController.showGraphicsOptions();
                        break;

                    case 2:
                        if (GameController.item1Purchased) {
                            GameController.vehicleType = "car";
                            started = true;
                            GameController.showGraphicsOptions();
                        }
                        break;

                    case 3:
                        if (GameController.item2Purchased) {
                            GameController.vehicleType = "truck";
                            started = true;
                            GameController.showGraphicsOptions();
                        }
                        break;

                    case 4:
                        if (GameController.item3Purchased) {
                            GameController.vehicleType = "bike";
                            started = true;
                            GameController.showGraphicsOptions();
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            if (showingStore) {
                switch (selectedIndex) {
                    case 1:
                        GameController.buyItem(1);
                        break;
                    case 2:
                        GameController.buyItem(2);
                        break;
                    case 3:
                        GameController.buyItem(3);
                        break;

                    case 4:
                        GameController.buyItem(4);
                        break;
                    case 5:
                        controller.saveProgress();
                        break;

                    default:
                        break;
                }
                return;
            }
            switch (selectedIndex) {
                case 1:

                    controller.playClick();
                    controller.showAdOrExit();
                    break;

                case 2:
                    controller.playClick();
                    // Resetting to 1 puts the vehicle-select cursor on the taxi, which is always
                    // available.
                    selectedIndex = 1;
                    if (!GameController.item1Purchased && !GameController.item2Purchased && !GameController.item3Purchased) {
                        started = true;
                        GameController.showGraphicsOptions();
                    } else
                        showingVehicleSelect = true;
                    break;
                case 3:
                    controller.playClick();
                    showingHelp = false;
                    showingAbout = false;
                    showingStore = true;
                    selectedIndex = 4;
                    break;

                case 4://ads
                    // offer the remove-ads purchase
                    controller.iapRestorePending = true;
                    Platform.showConfirmDialog("Remove Ads", "Do you want to make a purchase to remove ads? Internet connection will not be required to start this game after purchase.");
                    break;

                case 5://about
                    showingAbout = true;
                    controller.playClick();
                    break;

                case 6://help
                    showingHelp = true;
                    controller.playClick();
                    break;

                case 7:
                    // Behaves the same as the sound column in onPointerPressed, including playing
                    // no click when turning sound off.
                    if (musicOn) {
                        musicOn = false;
                        menuMusic.pause();
                        menuMusic.stop();
                        GameController.volume = 0;
                        break;
                    }
                    controller.playClick();
                    musicOn = true;
                    if (menuMusic != null)
                        menuMusic.rewind();
                    else
                        menuMusic = new MusicTrack("/audio/menu", -1);
                    musicThread = menuMusic.play();
                    GameController.volume = 100;
                    break;

                case 8://facebook
                    controller.playClick();
                    Platform.openUrl("http://gamestudio.example/fb/facebook.php");
                    break;

                case 9://feedback
                    controller.playClick();
                    GameMIDlet.instance.showFeedbackForm();
                    break;

                case 10:
                    controller.playClick();
                    // As with the tap path, started blocks further menu input once the high-score
                    // screen is requested.
                    started = true;
                    controller.showHighScores();
                    break;


                default:
            }
            return;
        }
        // Reached only while about or help is open. Both close, and the store flag is left
        // unchanged.
        showingHelp = false;
        showingAbout = false;
        controller.playClick();
    }
}
