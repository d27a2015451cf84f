/*
 * Holds the game's global settings and saved progress, and passes platform callbacks on to
 * whichever screen is current. init reads the Storage keys, or seeds them on first run, decides
 * whether the click sound is available, and starts on the splash screen. Later calls such as
 * showMenu, startNormalGraphics, showHighScores and returnToMenuWithAd swap currentState and
 * release the screen being left. Coin purchases take two steps: buyItem records pendingPurchase
 * and opens a confirm dialog, and onDialogAccepted settles it. The same dialog answer first serves
 * a pending low-graphics prompt, then an IAP restore.
 */
package unnamed;

import com.renderedideas.game.AdManager;
import com.renderedideas.game.GameImage;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Platform;
import com.renderedideas.game.Sound;
import com.renderedideas.game.Storage;
import com.renderedideas.game.Utility;

import javax.microedition.lcdui.Graphics;

public final class GameController {

    /**
     * When true, paint draws the help image and tip bar instead of the current screen.
     */
    public boolean showHelp;
    /**
     * Saved under "slowDevice". While true, checkPerformance does nothing.
     */
    public boolean slowDevice;
    public static String topName;
    /**
     * Read at tipIndex in paint, so tipIndex must stay within 0..10 for these 11 entries.
     */
    public static String[] tips = {"Tip: Use nitrous to break road blocks",
        "Tip: Swipe up for nitrous boost",
        "Tip: Hitting other vehicles will damage your car",
        "Tip: Collect coins for exciting stuff",
        "Tip: Your nitrous fills up automatically",
        "Tip: Rate this game 5 stars for more cool games",
        "Like us on facebook: facebook.com/ExampleStudio",
        "Tip: Use nitrous carefully",
        "Tip: Keep changing lanes to evade cops",
        "Tip: Collect magnets to attract coins",
        "Tip: Watch out for cops. They will hit you."
    };
    static int screenWidth;
    static int screenHeight;
    /**
     * Both are written by onAccelerometer. accelY takes the roll angle, and the static block sets
     * it to 20 before any reading arrives.
     */
    static double accelX;
    static double accelY;
    /**
     * Set by the constructor and handed to each screen as it is created.
     */
    private static GameController instance;
    static int topScore;
    static int volume;
    private static int unlockedLevels;
    private static boolean accelerometerStarted;
    /**
     * Item number awaiting confirmation, -1 after a buy failed for lack of coins, and 0 before any
     * buyItem call.
     */
    private static int pendingPurchase;
    /**
     * The one screen that receives update, paint and input. Switches set it to null while a screen
     * is built or released, so callbacks in that window only log.
     */
    private static BaseScreen currentState;
    public static boolean accelerometerAvailable;
    public static boolean item1Purchased, item2Purchased, item3Purchased;
    public static int totalCoins, tipProgress, tipIndex;
    public static String vehicleType = "taxi";
    private BaseScreen splashState;
    private BaseScreen menuState;
    private BaseScreen gameplayState;
    private BaseScreen highScoreState;
    private BaseScreen adState;
    private Sound clickSound;
    /**
     * audioVersion and supportsMixing together decide whether init loads the click sound.
     */
    int audioVersion;
    boolean supportsMixing;
    static boolean iapEnabled = false;
    boolean iapRestorePending;
    GameImage helpImage;
    /**
     * Low-performance detection state. It is used only by checkPerformance and the dialog
     * handlers.
     */
    private boolean lowPerfPrompted;
    private boolean lowGraphicsRequested;
    private int lowPerfCounter;
    private int recoveryCounter;

    /**
     * Sets the defaults that init writes to Storage on first run, and registers this object as
     * instance before any screen needs it.
     */
    public GameController() {
        this.audioVersion = 3;
        this.supportsMixing = false;
        this.iapRestorePending = false;
        this.lowPerfPrompted = false;
        this.lowGraphicsRequested = false;
        GameController.instance = this;
        volume = 100;
        unlockedLevels = 1;
        topScore = 0;
        topName = "Player";
        showHelp = false;
        accelX = 0;
        lowPerfCounter = 0;
        recoveryCounter = 0;
        tipProgress = 0;
        tipIndex = 0;
        totalCoins = 0;
        item1Purchased = item2Purchased = item3Purchased = false;
    }

    /**
     * Screen size must be read before SplashState is built, and Storage must be seeded before its
     * values are parsed.
     */
    public final void init() {
        String s;
        if (GameMIDlet.instance.gameCanvas != null) {
            GameMIDlet.instance.gameCanvas.setFrameRate(25);
        }
        if (GameMIDlet.instance.gameCanvas != null) {
            GameMIDlet.instance.gameCanvas.setUpdateRate(25);
        }
        screenWidth = GameMIDlet.instance.getWidth();
        screenHeight = GameMIDlet.instance.getHeight();
        // The "volume" key marks first run: when it is absent, every key is written from the
        // constructor defaults, with startingHealth as 100.
        if (Storage.getValue("volume") == null) {
            Storage.setValue("volume", volume + "");
            Storage.setValue("unlockedLevels", unlockedLevels + "");
            Storage.setValue("topName", topName + "");
            Storage.setValue("topScore", topScore + "");
            Storage.setValue("slowDevice", "false");
            Storage.setValue("totalCoins", totalCoins + "");
            Storage.setValue("item1Purchased", item1Purchased + "");
            Storage.setValue("item2Purchased", item2Purchased + "");
            Storage.setValue("item3Purchased", item3Purchased + "");
            Storage.setValue("startingHealth", "100");
        }
        // Integer.parseInt throws NumberFormatException if a stored value is not a number.
        unlockedLevels = Integer.parseInt(Storage.getValue("unlockedLevels"));
        topName = Storage.getValue("topName");
        topScore = Integer.parseInt(Storage.getValue("topScore"));
        slowDevice = Storage.getValue("slowDevice").equals("true");
        totalCoins = Integer.parseInt(Storage.getValue("totalCoins"));
        item1Purchased = Storage.getValue("item1Purchased").equals("true");
        item2Purchased = Storage.getValue("item2Purchased").equals("true");
        item3Purchased = Storage.getValue("item3Purchased").equals("true");
        iapEnabled = false;
        // Checks the microedition.platform system property: null, no "nokia", or an "s60" match
        // each keep iapEnabled false.
        if ((s = System.getProperty("microedition.platform")) == null) {
            iapEnabled = false;
        } else if (s.toLowerCase().indexOf("nokia") == -1) {
            iapEnabled = false;
        } else if (s.toLowerCase().indexOf("s60") != -1) {
            iapEnabled = false;
        }
        if (GameMIDlet.instance.iapProvider == null) {
            iapEnabled = false;
        }
        // The click clip loads only when the audio version is 6 or higher and the supports.mixing
        // property trims to "true" in any case. Otherwise clickSound stays null and playClick is
        // silent.
        this.audioVersion = Sound.getAudioVersion();
        if ((s = System.getProperty("supports.mixing")) != null) {
            this.supportsMixing = s.trim().toLowerCase().equals("true");
        } else {
            this.supportsMixing = false;
        }
        if (this.audioVersion >= 6 && this.supportsMixing) {
            this.clickSound = new Sound("/audio/click", 1);
        }
        // Both are constructed before the splash screen, and their instances are not kept.
        new TextRenderer();
        new Preloader();
        this.splashState = new SplashState(GameController.instance);
        GameController.currentState = this.splashState;
        // The assignment records availability. accelerometerStarted keeps the sensor from being
        // started twice, and restartGameplay checks it too.
        if (accelerometerAvailable = GameMIDlet.instance.isAccelerometerAvailable()) {
            if (!GameController.accelerometerStarted) {
                GameMIDlet.instance.startAccelerometer();
                GameController.accelerometerStarted = true;
            }
        }
    }

    /**
     * Passes a fixed step of 1f on each tick, at the 25-per-second rate set in init.
     */
    public static void update() {
        if (GameController.currentState != null) {
            GameController.currentState.update(1f);
        } else {
            System.out.println("Game.update:->currentCanvas null");
        }
    }

    /**
     * On a 240x320 screen, the tip bar is 160 wide, 6 high, at x 40 and y 320-40-6=274. Its fill
     * is (158*tipProgress/100) wide, so tipProgress 50 gives 79 pixels.
     */
    public final void paint(final Graphics g) {
        if (showHelp) {
            // Loaded lazily, once. The choice between the two images is fixed by
            // accelerometerAvailable at the first help paint.
            if (helpImage == null) {
                if (accelerometerAvailable) {
                    helpImage = new GameImage("help");
                } else {
                    helpImage = new GameImage("help_keys");
                }
            }
            GameImage.draw(g, helpImage, 0, 0);
            int width = screenWidth * 2 / 3;
            int height = screenHeight / 50;
            GameImage.fillRect(g, screenWidth / 2 - width / 2, screenHeight - screenHeight / 8 - height, width, height, 0xD3, 0x34, 0x27);
            GameImage.fillRect(g, screenWidth / 2 - width / 2 + 1, screenHeight - screenHeight / 8 - height + 1, (width - 2) * GameController.tipProgress / 100, height - 2, 0xFB, 0xD6, 11);
            // A tip wider than the screen is split into two lines at a space.
            if (TextRenderer.getStringWidth(GameController.tips[GameController.tipIndex]) > GameController.screenWidth) {
                int breakIndex = GameController.tips[GameController.tipIndex].length();
                // Break the tip at the last space that lets the first line fit
                while (true) {
                    // Searching from the string length finds the last space. After that, each pass
                    // searches from one character before the previous space. If no space gives a
                    // short enough prefix, breakIndex becomes -1 and substring throws.
                    breakIndex = GameController.tips[GameController.tipIndex].lastIndexOf(' ', breakIndex);
                    if (TextRenderer.getStringWidth(GameController.tips[GameController.tipIndex].substring(0, breakIndex)) < GameController.screenWidth) {
                        break;
                    }
                    breakIndex--;
                }
                // The second line starts after the space (breakIndex+1) and sits one and a quarter
                // font heights lower.
                TextRenderer.drawString(GameController.tips[GameController.tipIndex].substring(0, breakIndex), g, GameController.screenWidth * 2 / 100, GameController.screenHeight - GameController.screenHeight / 8 + height);
                TextRenderer.drawString(GameController.tips[GameController.tipIndex].substring(breakIndex + 1, GameController.tips[GameController.tipIndex].length()), g, GameController.screenWidth * 2 / 100, GameController.screenHeight - GameController.screenHeight / 8 + height + TextRenderer.getFontHeight() * 5 / 4);
            } else {
                // A tip that fits is drawn once, placed from screenHeight/10 rather than the /8
                // used for wrapped tips.
                TextRenderer.drawString(GameController.tips[GameController.tipIndex], g, GameController.screenWidth * 2 / 100, GameController.screenHeight - GameController.screenHeight / 10 + height);
            }
        } else if (GameController.currentState != null) {
            GameController.currentState.paint(g);
        } else {
            System.out.println("Game.paint:->currentCanvas null");
        }
    }

    public static void onPointerPressed(final int x, final int y) {
        if (GameController.currentState != null) {
            GameController.currentState.onPointerPressed(x, y);
        } else {
            System.out.println("Game.pointerPressed:->currentCanvas null");
        }
    }

    /**
     * The coordinates are dropped, because the screen's onPointerReleased takes none.
     */
    public static void onPointerReleased(final int x, final int y) {
        if (GameController.currentState != null) {
            GameController.currentState.onPointerReleased();
        } else {
            System.out.println("Game.pointerReleased:->currentCanvas null");
        }
    }

    /**
     * Drag events are not forwarded. This only logs when there is no screen; onKeyRepeated does
     * the same.
     */
    public static void onPointerDragged(final int x, final int y) {
        if (GameController.currentState == null) {
            System.out.println("Game.pointerDragged:->currentCanvas null");
        }
    }

    public static void onKeyPressed(final int keyCode) {
        if (GameController.currentState != null) {
            GameController.currentState.onKeyPressed(keyCode);
        } else {
            System.out.println("Game.keyPressed:->currentCanvas null");
        }
    }

    public static void onKeyReleased(final int keyCode) {
        if (GameController.currentState != null) {
            GameController.currentState.onKeyReleased(keyCode);
        } else {
            System.out.println("Game.keyReleased:->currentCanvas null");
        }
    }

    public static void onKeyRepeated(final int keyCode) {
        if (GameController.currentState == null) {
            System.out.println("Game.keyRepeated:->currentCanvas null");
        }
    }

    public static void onPause() {
        if (GameController.currentState != null) {
            GameController.currentState.onPause();
        } else {
            System.out.println("Game.pause:->currentCanvas null");
        }
    }

    public static void onResume() {
        if (GameController.currentState != null) {
            GameController.currentState.onResume();
        } else {
            System.out.println("Game.resume:->currentCanvas null");
        }
    }

    public static void onBackKey() {
        if (GameController.currentState != null) {
            GameController.currentState.onBackKey();
        } else {
            System.out.println("Game.onBackKey:->currentCanvas null");
        }
    }

    /**
     * Only x and roll are kept; y, z and pitch are ignored.
     */
    public static void onAccelerometer(final double x, final double y, final double z, final double pitch, final double roll) {
        GameController.accelX = x;
        GameController.accelY = roll;
    }

    public static void onSwipe(final int direction) {
        if (GameController.currentState != null) {
            GameController.currentState.onSwipe(direction);
        } else {
            System.out.println("Game.handleSwipe:->currentCanvas null");
        }
    }

    /**
     * Blank names are ignored. '|' is the field separator in the reply that HighScoreScreen
     * parses, so it becomes a space. The current RaceGame.score is stored as topScore, cast to int
     * so any fraction is dropped.
     */
    public static void setTopName(String topName) {
        if (topName.trim().equals("")) {
            return;
        }
        GameController.topName = topName.replace('|', ' ');
        GameController.topName = GameController.topName.trim();
        Storage.setValue("topName", GameController.topName);
        GameController.topScore = (int) RaceGame.score;
        Storage.setValue("topScore", String.valueOf(GameController.topScore));
    }

    /**
     * Opens the feed URL with the score as the value parameter.
     */
    public static void postScore(final int score) {
        Platform.openUrl("http://studio.example/fbPost/car3d_score_feed.php?id=YOUR_FEED_ID&value=" + score + "&user=YOUR_FEED_USER");
    }

    /**
     * The ad screen is shown only when ads are on and the type is not "noAd", and it releases the
     * menu, so menuState must be set. Otherwise the app exits.
     */
    public final void showAdOrExit() {
        if (AdManager.adsEnabled && !AdManager.adType.equals("noAd")) {
            this.adState = new AdState(GameController.instance);
            GameController.currentState = this.adState;
            this.menuState.releaseResources();
            this.menuState = null;
        } else {
            GameMIDlet.instance.exit();
        }
    }

    /**
     * Silent when volume is 0 or the clip was not loaded in init.
     */
    public final void playClick() {
        if (GameController.volume == 0 || this.clickSound == null) {
            return;
        }
        this.clickSound.play();
    }

    /**
     * Runs only during gameplay with the RoadScene state at 401, until the prompt has been shown.
     * 75 net calls under 40 fps from zero raise the prompt. For example, 50 calls at 30 fps then
     * 20 at 60 fps leave lowPerfCounter at 30 and recoveryCounter at 20.
     */
    public final void checkPerformance(final int fps) {
        if (this.lowPerfPrompted || this.slowDevice || GameController.currentState != this.gameplayState || this.gameplayState == null || ((RoadScene) this.gameplayState).state != 401) {
            return;
        }
        if (fps < 40) {
            ++this.lowPerfCounter;
            if (this.lowPerfCounter == 75) {
                this.lowGraphicsRequested = true;
                this.lowPerfPrompted = true;
                Platform.showConfirmDialog("Low performance detected", "This game is running slow on your device. Do you want to turn on low graphics mode? Some features will be disabled to boost performance.");
            }
        } else if (this.recoveryCounter != -1 && fps < 90) {
            --this.lowPerfCounter;
            ++this.recoveryCounter;
            if (this.recoveryCounter == 75) {
                this.recoveryCounter = -1;
                ((RoadScene) this.gameplayState).clearFlags = 0;
            }
        } else {
            // At 90 fps or more, or once recovery has latched, lowPerfCounter drops. Both counters
            // can go below zero.
            --this.lowPerfCounter;
            if (this.recoveryCounter != -1) {
                --this.recoveryCounter;
            }
        }
    }

    /**
     * Returns without changes when pendingPurchase is -1. Otherwise it saves slow mode and
     * rebuilds gameplay, which needs gameplayState to be non-null.
     */
    public final void enableSlowMode() {
        if (GameController.pendingPurchase == -1) {
            return;
        }
        this.slowDevice = true;
        Storage.setValue("slowDevice", "true");
        this.restartGameplay();
    }

    /**
     * Turning sound off saves volume 0. The splash screen is released here, so this works only
     * once, while splashState is still set.
     */
    public final void showMenu(final boolean soundOn) {
        if (!soundOn) {
            GameController.volume = 0;
            Storage.setValue("volume", GameController.volume + "");
        }
        this.menuState = new MainMenuScreen(GameController.instance);
        GameController.currentState = this.menuState;
        this.splashState.releaseResources();
        this.splashState = null;
        AdManager.onMenuShown();
    }

    /**
     * Stops menu music before the quality dialog is opened.
     */
    public static void showGraphicsOptions() {
        if (MainMenuScreen.menuMusic != null) {
            MainMenuScreen.menuMusic.stop();
        }
        GameMIDlet.instance.showOptionsDialog("Select graphics quality", "Select Graphics Quality. (High graphics might slow the game)", "High", "Low");
    }

    /**
     * Sleeps one second, then keeps currentState null while RoadScene is built so ticks only log.
     * Menu music is stopped both before and after loading. menuState must be non-null, because it
     * is released at the end.
     */
    private void startGameplay() {
        Utility.sleep(1000);
        GameController.currentState = null;
        this.gameplayState = new RoadScene(GameController.instance);
        if (MainMenuScreen.menuMusic != null) {
            MainMenuScreen.menuMusic.stop();
        }
        Platform.onGameplayLoaded();
        GameController.currentState = this.gameplayState;
        this.menuState.releaseResources();
        this.menuState = null;
        AdManager.onGameplayStarted();
        if (MainMenuScreen.menuMusic != null) {
            MainMenuScreen.menuMusic.stop();
        }
    }

    /**
     * Opened from the menu, which it releases. returnToGameplay later builds a fresh menu when no
     * gameplay exists.
     */
    public final void showHighScores() {
        this.highScoreState = new HighScoreScreen(GameController.instance);
        GameController.currentState = this.highScoreState;
        this.menuState.releaseResources();
        this.menuState = null;
    }

    /**
     * Releases gameplay and tells the platform before building the new menu, then requests an ad.
     */
    final void returnToMenuWithAd() {
        GameController.currentState = null;
        this.gameplayState.releaseResources();
        this.gameplayState = null;
        Platform.onGameplayReleased();
        this.menuState = new MainMenuScreen(GameController.instance);
        GameController.currentState = this.menuState;
        GameMIDlet.instance.showAd();
    }

    /**
     * The old RoadScene is released before its replacement is built. The accelerometer is started
     * here if it is available and not yet running.
     */
    private void restartGameplay() {
        GameController.currentState = null;
        this.gameplayState.releaseResources();
        this.gameplayState = null;
        this.gameplayState = new RoadScene(GameController.instance);
        if (GameController.accelerometerAvailable && !GameController.accelerometerStarted) {
            GameMIDlet.instance.startAccelerometer();
            GameController.accelerometerStarted = true;
        }
        GameController.currentState = this.gameplayState;
    }

    /**
     * Goes back to gameplay if it is still held, or else builds a new menu. In either case the
     * high-score screen is released, so highScoreState must be set.
     */
    final void returnToGameplay() {
        if (this.gameplayState != null) {
            GameController.currentState = this.gameplayState;
        } else {
            this.menuState = new MainMenuScreen(GameController.instance);
            GameController.currentState = this.menuState;
        }
        this.highScoreState.releaseResources();
        this.highScoreState = null;
    }

    /**
     * Unlike showHighScores, keeps the current gameplay or menu screen referenced so
     * returnToGameplay can resume it.
     */
    final void showHighScoreScreen() {
        this.highScoreState = new HighScoreScreen(GameController.instance);
        GameController.currentState = this.highScoreState;
    }

    /**
     * Pauses the current screen first, then saves coins and opens the store when a provider
     * exists.
     */
    final void saveProgress() {
        onPause();
        Storage.setValue("totalCoins", GameController.totalCoins + "");
        if (GameMIDlet.instance.iapProvider != null) {
            GameMIDlet.instance.iapProvider.showStore();
        }
    }

    /**
     * Example: with 600 coins, item 2 (800) sets pendingPurchase to -1 and shows a message, while
     * item 4 (500) sets it to 4 and asks "for 500?".
     */
    static void buyItem(final int item) {
        if (priceOf(item) > GameController.totalCoins) {
            GameController.pendingPurchase = -1;
            GameMIDlet.instance.showMessageBox("Not enough coins", "You don't have enough coins. Please collect more coins to buy this item.");
            return;
        }
        GameController.pendingPurchase = item;
        Platform.showConfirmDialog("Buy?", "Do you want to buy this item for " + priceOf(item) + "?");
    }

    /**
     * Prices: 1 costs 200, 2 costs 800, 3 costs 1500 and 4 costs 500. Any other number costs 0 and
     * passes the coin check whenever totalCoins is non-negative.
     */
    private static int priceOf(final int item) {
        switch (item) {
            case 3: {
                return 1500;
            }
            case 2: {
                return 800;
            }
            case 1: {
                return 200;
            }
            case 4: {
                return 500;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Checked in order: a low-graphics prompt, then an IAP restore, then a failed buy, then a coin
     * purchase. Each earlier case returns before the later ones.
     */
    public final void onDialogAccepted() {
        if (this.lowGraphicsRequested) {
            this.lowGraphicsRequested = false;
            this.slowDevice = true;
            Storage.setValue("slowDevice", "true");
            this.restartGameplay();
            return;
        }
        if (this.iapRestorePending) {
            this.iapRestorePending = false;
            if (GameMIDlet.instance.iapProvider != null) {
                GameMIDlet.instance.iapProvider.purchase();
            }
            return;
        }
        // After a buy failed for lack of coins, Yes leads to saveProgress, which opens the store.
        if (GameController.pendingPurchase == -1) {
            this.saveProgress();
            return;
        }
        // Example: item 3 with 2000 coins leaves 500, saves it, and saves item3Purchased as
        // "true".
        GameController.totalCoins -= priceOf(GameController.pendingPurchase);
        Storage.setValue("totalCoins", GameController.totalCoins + "");
        switch (GameController.pendingPurchase) {
            case 1: {
                GameController.item1Purchased = true;
                Storage.setValue("item1Purchased", "true");
                if (this.menuState != null) {
                    this.menuState.onKeyPressed(114);
                    break;
                }
                break;
            }
            case 2: {
                GameController.item2Purchased = true;
                Storage.setValue("item2Purchased", "true");
                if (this.menuState != null) {
                    this.menuState.onKeyPressed(114);
                    break;
                }
                break;
            }
            case 3: {
                GameController.item3Purchased = true;
                Storage.setValue("item3Purchased", "true");
                if (this.menuState != null) {
                    this.menuState.onKeyPressed(114);
                    break;
                }
                break;
            }
            case 4: {
                // Item 4 clears pendingPurchase and adds 50 to the stored startingHealth (100
                // becomes 150). Items 1 to 3 leave pendingPurchase set.
                GameController.pendingPurchase = -1;
                Storage.setValue("startingHealth", (Integer.parseInt(Storage.getValue("startingHealth")) + 50) + "");
                if (this.menuState != null) {
                    this.menuState.onKeyPressed(114);
                    break;
                }
                break;
            }
        }
    }

    /**
     * No to a confirm dialog ends its low-graphics request or IAP restore, as Yes does, so the
     * next dialog gets its own answer.
     */
    public final void onDialogDeclined() {
        this.lowGraphicsRequested = false;
        this.iapRestorePending = false;
    }

    /**
     * Sets slowDevice in memory only, without saving it, before loading gameplay.
     * startSlowGraphics does the same with true.
     */
    public final void startNormalGraphics() {
        this.slowDevice = false;
        this.startGameplay();
    }

    public final void startSlowGraphics() {
        this.slowDevice = true;
        this.startGameplay();
    }

    static {
        // accelY starts at 20 until the first accelerometer reading replaces it.
        GameController.accelY = 20;
        GameController.accelerometerAvailable = false;
        GameController.accelerometerStarted = false;
        GameController.iapEnabled = false;
    }
}
