/*
 * Runs one race screen as a state machine over the int field state. The states are 401 racing, 402
 * pause menu, 403 loading, 404 countdown, 405 finish, 406 game-over menu and 407 save-me
 * countdown. update advances the active state one step, and paint draws the 3D road through
 * Graphics3D before the 2D HUD, menus and prompts. Key, pointer, swipe and lifecycle callbacks
 * move between states and write into RaceGame statics and the controller. The constructor must run
 * first and leaves the scene in 403, and releaseResources drops the shared references at the end.
 */
package unnamed;

import com.renderedideas.game.GameImage;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Storage;
import com.renderedideas.game.Utility;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;

public final class RoadScene extends BaseScreen {

    /**
     * Static but assigned by the constructor, so the most recently built scene's controller is the
     * one seen by the static exitGame.
     */
    public static GameController controller;
    // keep track of UI states
    public int state;
    /**
     * The state that pauseGame saved and that resumeGame restores; onResume also reads it.
     */
    private int previousState;
    /**
     * Hint flags passed to bindTarget on every clear; zero on slow devices, so no antialiasing,
     * dithering or true-colour hints are requested there.
     */
    public int clearFlags;
    // graphics objects
    Graphics3D graphics3D = null;
    private Background background = null;
    /**
     * Three full-screen image frames cycled to fake road motion on slow devices; stays null on
     * other devices, where background is used instead.
     */
    private Background[] backgrounds;
    /**
     * Index into backgrounds, kept in 0..2 by clearBackground.
     */
    private int backgroundFrame;
    /**
     * Time in milliseconds when backgroundFrame last advanced.
     */
    private long lastFrameTime = 0;
    // camera viewpoint objects
    Camera camera = null;
    /**
     * Camera pose written by lookAt; its Z translation is kept across lookAt calls and read by
     * getCameraZ.
     */
    Transform cameraTransform = new Transform();
    private Light light;
    // loading flag
    boolean loading;
    /**
     * Static handle to the race logic, replaced by each new scene.
     */
    static RaceGame level;
    // icons for UI
    private GameImage pauseIcon, aidIcon, coinIcon;
    /**
     * One-based cursor for keypad menus: 1..3 on the pause menu and 1..5 on the game-over menu,
     * reset to 1 whenever the game pauses.
     */
    private int menuIndex = 1;

    /**
     * The steps run in order: camera, backgrounds, Graphics3D and light, then RaceGame, which
     * receives this scene after the camera already exists.
     */
    RoadScene(GameController controller) {
        this.controller = controller;

        // initialize camera viewpoint
        this.camera = new Camera();
        // Eye at height 8 looking down toward a point 7 units ahead on -Z; lookAt forces the eye's
        // Z to 0 in any case.
        this.lookAt(new float[]{0.0f, 8.0f, 0.0f}, new float[]{0.0f, 0.0f, -7f});
        // Aspect 4/3.6 is about 1.11; geometry nearer than 0.1 or farther than 22 units is
        // clipped.
        this.camera.setPerspective(57.0f, 4.0f / 3.6f, 0.1f, 22.0f);

        // setup render settings
        if (controller.slowDevice) {
            String path = "/textures/road_low/";
            // The threshold is 3 * 1024 * 1024 + 512 * 1024 = 3,670,016 bytes; with at least that
            // much heap the slow device still gets the normal texture folder.
            if (Runtime.getRuntime().totalMemory() >= (3 * 1024 * 1024 + 512 * 1024)) {
                path = "/textures/road/";
            }
            // Frames are 1.png, 2.png and 3.png from the chosen folder.
            backgrounds = new Background[3];
            backgrounds[0] = new Background();
            backgrounds[0].setImage(new Image2D(Image2D.RGB, new GameImage(path + "1.png").image));
            backgrounds[1] = new Background();
            backgrounds[1].setImage(new Image2D(Image2D.RGB, new GameImage(path + "2.png").image));
            backgrounds[2] = new Background();
            backgrounds[2].setImage(new Image2D(Image2D.RGB, new GameImage(path + "3.png").image));
        } else {
            background = new Background();
            // Faster devices clear to black each frame instead of drawing an image background.
            background.setColor(0);
        }
        graphics3D = Graphics3D.getInstance();

        // add light source
        this.light = new Light();
        this.light.setMode(Light.AMBIENT);
        this.light.setColor(0xffffff);
        this.light.setIntensity(10.0f);
        // The light is ambient, so the null transform (no position or direction) has no effect on
        // its result.
        this.graphics3D.addLight(this.light, null);

        level = new RaceGame(controller, this);

        this.loading = false;
        pauseIcon = new GameImage("/pause.png");
        aidIcon = new GameImage("/aid_icon.png");
        coinIcon = new GameImage("/coinIcon.png");
        
        backgroundFrame = 0;
        // Antialiasing, dithering and true colour are requested only as rendering hints.
        clearFlags = Graphics3D.ANTIALIAS | Graphics3D.DITHER | Graphics3D.TRUE_COLOR;
        if(controller.slowDevice) {
            clearFlags = 0;
        }
        // Starting in the loading state makes the first update show a tip and the second build the
        // scene.
        state = 403;
    }

    /**
     * Each branch advances by a fixed step of 1 rather than by elapsed time; 402 and 404 leave
     * everything unchanged.
     */
    public final void update(float secElapsed) {
        // If level were null, the race branch would fall out of the chain without doing anything.
        if (state == 401) {
            if (level != null) {
                level.updateGame(1);
                level.updateSteering(1);
                return;
            }
        } else if (state == 405) {
            level.updateFinish(1);
            return;
        } else if (state == 406) {
            level.updateFinish(1);
            return;
        } else if (state == 403) {
            if (!controller.showHelp) {
                controller.showHelp = true;
                controller.tipProgress = 0;
                controller.tipIndex = Utility.randomInt(controller.tips.length);
                return;
            }
            // loading is false only on the first start; startLoading sets it true, which selects
            // the reset path below.
            if (!loading) {
                System.out.println("loading..");
                try {
                    // A failure is only printed, and the state still moves to 401 afterward.
                    level.setupScene();
                } catch (Exception e) {
                    System.out.println("Error:MyCanvas:gameStart:" + e);
                }
                // Gestures are switched on here so onSwipe can trigger the boost; exitGame
                // switches them off again.
                GameMIDlet.instance.enableGestures();

                controller.showHelp = false;
                controller.helpImage = null;
                state = 401;
                SoundManager.play(SoundId.gameMusic);
                controller.tipProgress = 100;
                return;
            }

            // Restart path: the reset is padded so the tip stays visible for at least two seconds,
            // e.g. a 500 ms reset sleeps about 1500 ms.
            long startTime = System.currentTimeMillis();
            level.resetGame();
            long duration = System.currentTimeMillis() - startTime;
            if (duration < 2000) {
                Utility.sleep(2000 - (int) (System.currentTimeMillis() - startTime));
            }
            controller.showHelp = false;
            controller.helpImage = null;
            state = 401;
            SoundManager.play(SoundId.gameMusic);
            loading = false;
            return;
        } else if (state == 404) {
            return;
        } else if (state == 407) {
            level.saveMeTimer -= 1;
            if (level.saveMeTimer <= 0) {
                RaceGame.finishRun();
                Storage.setValue("totalCoins", GameController.totalCoins + "");
                level.saveMeImage = null;
                return;
            } else {
                return;
            }
        }
    }
    
    /**
     * Every 3D branch binds through clearBackground, draws, and calls releaseTarget before any 2D
     * drawing, because M3G requires the target released before the Graphics is drawn on directly.
     */
    public final void paint(Graphics g) {
        int i;

        if (state == 401) {
            clearBackground(g);
            level.drawScene(graphics3D);
            graphics3D.releaseTarget();
            // Each floating text is centred on its x and rises by speed per paint until y reaches
            // minY. It is then removed, and i-- keeps the next element from being skipped after
            // the shift.
            for (i = 0; i < level.floatingTexts.size(); i++) {
                FloatingText floatingText = (FloatingText) level.floatingTexts.elementAt(i);
                if (floatingText.y > floatingText.minY) {
                    TextRenderer.drawString(floatingText.text, g, floatingText.x - TextRenderer.getStringWidth(floatingText.text) / 2, floatingText.y);

                    floatingText.y -= floatingText.speed;
                } else {
                    level.floatingTexts.removeElementAt(i);
                    i--;
                }
            }
            // Score at the top left; the health and coin counts are right-aligned against their
            // icons.
            TextRenderer.drawString("" + (int) RaceGame.score, g, 5, 30);
            // On touch devices the pause icon sits at the top left, inside the tap box tested in
            // onPointerPressed; otherwise it sits two icon widths from the bottom-right corner.
            if (GameMIDlet.instance.isTouchSupported()) {
                GameImage.draw(g, pauseIcon, 5, 2);
            } else {
                GameImage.draw(g, pauseIcon, GameController.screenWidth - (pauseIcon.getWidth() << 1), GameController.screenHeight - pauseIcon.getHeight());
            }
            GameImage.draw(g, aidIcon, GameController.screenWidth - aidIcon.getWidth(), 5);
            // Measuring the width with a trailing "." leaves a one-character gap between the
            // number and the icon.
            TextRenderer.drawString("" + RaceGame.health, g, GameController.screenWidth - aidIcon.getWidth() - TextRenderer.getStringWidth("" + RaceGame.health + "."), 17 - 5);
            GameImage.draw(g, coinIcon, GameController.screenWidth - coinIcon.getWidth(), 35);
            TextRenderer.drawString("" + RaceGame.coinsCollected, g, GameController.screenWidth - coinIcon.getWidth() - TextRenderer.getStringWidth("" + RaceGame.coinsCollected + "."), 47 - 5);

            // flash reverse icon
            if (RaceGame.spinFrames > 0) {
                // The icon shows for remainders 6..9, so it is visible 4 of every 10 frames, above
                // the spinning car's lane at x = 30 + 32 * lane.
                if (RaceGame.spinFrames % 10 > 5) {
                    GameImage.draw(g, RaceGame.reverseIcon, 30 + 32 * RaceGame.spinningCar.lane, 5);
                }
            }

            //draw nitrous oxide status
            GameImage.draw(g, RaceGame.nitrousIcon, GameController.screenWidth - RaceGame.nitrousIcon.getWidth(), GameController.screenHeight / 3);
            // The red bar is right-aligned, with width iconWidth * topSpeed / 100. The yellow fill
            // is inset 1 pixel and scaled by displaySpeed / topSpeed. For example, icon 40 and
            // topSpeed 50 give 20 pixels, and displaySpeed 25 fills (20 - 2) * 25 / 50 = 9 pixels.
            GameImage.fillRect(g, GameController.screenWidth - RaceGame.nitrousIcon.getWidth() * RaceGame.topSpeed / 100, GameController.screenHeight / 3 + RaceGame.nitrousIcon.getHeight(), RaceGame.nitrousIcon.getWidth() * RaceGame.topSpeed / 100, 5, 0xd3, 0x34, 0x27);
            GameImage.fillRect(g, GameController.screenWidth - RaceGame.nitrousIcon.getWidth() * RaceGame.topSpeed / 100 + 1, GameController.screenHeight / 3 + RaceGame.nitrousIcon.getHeight() + 1, (int) ((RaceGame.nitrousIcon.getWidth() * RaceGame.topSpeed / 100 - 2) * RaceGame.displaySpeed / RaceGame.topSpeed), 3, 0xfb, 0xd6, 0x0b);

        } else if (state == 404) {
            clearBackground(g);
            level.drawAll(graphics3D);
            graphics3D.releaseTarget();
            // A countdown of 0 is shown as "Go!" instead of the number.
            if (RaceGame.countdown == 0) {
                TextRenderer.drawString("Go!", g, GameController.screenWidth / 2 - TextRenderer.getStringWidth("Go!") / 2, GameController.screenHeight / 3);

            } else {
                TextRenderer.drawString("" + RaceGame.countdown, g, GameController.screenWidth / 2 - TextRenderer.getStringWidth("" + RaceGame.countdown) / 2, GameController.screenHeight / 3);

            }
        } else if (state == 405) {
            clearBackground(g);

            level.drawFrame(graphics3D);
            graphics3D.releaseTarget();
        } else if (state == 406) {
            clearBackground(g);
            level.drawFrame(graphics3D);
            graphics3D.releaseTarget();
            // The game-over image is created on every paint of this state.
            GameImage gameover = new GameImage("/gameover.png");
            GameImage.draw(g, gameover, 0, 0);
            // Name and score are centred on x = 110, at a quarter and at half of the screen
            // height.
            TextRenderer.drawString(GameController.topName, g, 110 - TextRenderer.getStringWidth(GameController.topName) / 2, (int) (0.25f * GameController.screenHeight));
            TextRenderer.drawString("" + (int) RaceGame.score, g, 110 - TextRenderer.getStringWidth("" + (int) RaceGame.score) / 2, (int) (0.5f * GameController.screenHeight));
            if (!GameMIDlet.instance.isTouchSupported()) {
                drawMenuCursor(g);
            }
            TextRenderer.drawString("Collected:" + RaceGame.coinsCollected + " Total:" + GameController.totalCoins, g, (int) (0.15f * GameController.screenWidth), (int) (0.025f * GameController.screenHeight));
        } else if (state == 402) {
            clearBackground(g);
            level.drawScene(graphics3D);
            graphics3D.releaseTarget();

            // The pause overlay is centred; only keypad devices get the selector drawn over it.
            GameImage overlay = new GameImage("/pauseMenu.png");
            GameImage.draw(g, overlay, GameController.screenWidth / 2 - overlay.getWidth() / 2, GameController.screenHeight / 2 - overlay.getHeight() / 2);

            if (!GameMIDlet.instance.isTouchSupported()) {
                drawMenuCursor(g);

            }

        } else if (state == 407) {
            clearBackground(g);
            level.drawFrame(graphics3D);
            graphics3D.releaseTarget();
            // The save-me image must be set while in this state, since its size positions the
            // whole dialog.
            GameImage meterLabel = level.saveMeImage;

            GameImage.draw(g, meterLabel, GameController.screenWidth / 2 - meterLabel.getWidth() / 2, GameController.screenHeight / 2 - meterLabel.getHeight() / 2);
            // Green track: half the label width, starting a quarter width left of centre and 3/10
            // of the label height below centre.
            GameImage.fillRect(g, GameController.screenWidth / 2 - meterLabel.getWidth() / 4, GameController.screenHeight / 2 + (meterLabel.getHeight() * 3 / 10), meterLabel.getWidth() / 2, meterLabel.getHeight() / 20, 0x00, 0x6d, 0x05);
            // The yellow fill grows as the timer falls and is clamped to the track. For example,
            // with a 200-pixel label and a timer of 60, the fill is 100 * 40 / 100 = 40 pixels.
            GameImage.fillRect(g, GameController.screenWidth / 2 - meterLabel.getWidth() / 4, GameController.screenHeight / 2 + (meterLabel.getHeight() * 3 / 10), Math.min(meterLabel.getWidth() / 2 * (100 - (int) level.saveMeTimer) / 100, meterLabel.getWidth() / 2), meterLabel.getHeight() / 20, 0xdc, 0xd3, 0x00);
            TextRenderer.drawString("" + GameController.totalCoins, g, GameController.screenWidth / 2, GameController.screenHeight / 2 - meterLabel.getHeight() * 33 / 100);
            TextRenderer.drawString("" + RaceGame.coinCost, g, GameController.screenWidth / 2, GameController.screenHeight / 2 + meterLabel.getHeight() * 15 / 100);

            if (!GameMIDlet.instance.isTouchSupported()) {
                TextRenderer.drawString("Press 5", g, GameController.screenWidth / 2 - TextRenderer.getStringWidth("Press 5") / 2, 2 * GameController.screenHeight / 3);
            }
        }
        // The buy prompt overlays any state. Paint also checks for purchase completion: once
        // totalCoins reaches coinCost, the prompt is dropped and the continue is bought.
        if (RaceGame.buyPromptShown) {
            GameImage.fillRect(g, 0, GameController.screenHeight / 2, GameController.screenWidth, GameController.screenHeight / 2, 0x00, 0x73, 0x05);
            GameImage.draw(g, RaceGame.buyPromptImage, GameController.screenWidth / 2 - RaceGame.buyPromptImage.getWidth() / 2, GameController.screenHeight - RaceGame.buyPromptImage.getHeight());
            if (GameController.totalCoins >= RaceGame.coinCost) {
                RaceGame.buyPromptShown = false;
                RaceGame.buyPromptImage = null;
                RaceGame.buyContinue();
            }
        }
    }

    /**
     * Keys act by state. 'k' and 'm' set accelX to +2.5 or -2.5 for steering, and onKeyReleased
     * sets it back to 0.
     */
    public final void onKeyPressed(int ckey) {
        if (state == 401) { // ingame mode
            if (ckey == 112 || ckey == 114 || ckey == 105) {
                useAid(120);
            } else if (ckey == 116 || ckey == 'k') {
                GameController.accelX = 2.5;
            } else if (ckey == 117 || ckey == 'm') {
                GameController.accelX = -2.5;
            } else if (ckey == 'e' || ckey == 'g' || ckey == 'f') {
                pauseGame();
            }
        } else if (state == 402) { // pause menu
            // Key 116 moves the pause cursor back and 117 moves it forward, wrapping within 1..3.
            if (ckey == 116) {
                menuIndex--;
                if (menuIndex <= 0) {
                    menuIndex = 3;
                }
            } else if (ckey == 117) {
                menuIndex++;
                if (menuIndex > 3) {
                    menuIndex = 1;
                }
            } else if (ckey == 'e' || ckey == 'g' || ckey == 'f') {
                activateMenuItem();
            }
        } else if (state == 406) {// gameover menu
            // Same cursor movement on the game-over menu, wrapping within 1..5; 'r' and 's' also
            // work.
            if (ckey == 116 || ckey == 'r') {
                menuIndex--;
                if (menuIndex <= 0) {
                    menuIndex = 5;
                }
            } else if (ckey == 117 || ckey == 's') {
                menuIndex++;
                if (menuIndex > 5) {
                    menuIndex = 1;
                }
            } else if (ckey == 'e' || ckey == 'g' || ckey == 'f') {
                activateMenuItem();
            }
        } else if (state == 407) {
            // In the save-me dialog the confirm keys buy the continue, and any other key shortens
            // the timer by 10.
            if (ckey == 'l' || ckey == 'g' || ckey == 'e') {
                RaceGame.buyContinue();
            } else {
                level.saveMeTimer -= 10;
            }
        }
    }

    /**
     * Every key release stops steering. Keys 112 and 'r' also restore the normal speed limit while
     * racing, ending the reverse target set by a tap.
     */
    public final void onKeyReleased(int i) {
        GameController.accelX = 0;
        if (i == 112 || i == 'r') {
            if (state == 401) {
                RaceGame.minSpeedTarget = RaceGame.speedLimit;
            }
        }
    }

    /**
     * While the buy prompt is shown, it takes every tap. Below screenHeight/2 minus 3/5 of the
     * prompt height, the left 20% of the prompt width saves progress and the right 20% declines
     * and ends the run. Other taps are ignored.
     */
    public final void onPointerPressed(int x, int y) {
        if (RaceGame.buyPromptShown) {
            if (x <= RaceGame.buyPromptImage.getWidth() * 20 / 100 && y >= (GameController.screenHeight / 2 - RaceGame.buyPromptImage.getHeight() * 3 / 5)) {
                controller.saveProgress();
                return;
            } else if (x >= RaceGame.buyPromptImage.getWidth() * 80 / 100 && y >= (GameController.screenHeight / 2 - RaceGame.buyPromptImage.getHeight() * 3 / 5)) {
                RaceGame.buyPromptShown = false;
                RaceGame.buyPromptImage = null;
                level.saveMeImage = null;
                RaceGame.finishRun();
                return;
            }
            return;
        }
        // Raw coordinates are scaled into the layout space used by the hit boxes below; for
        // example, a tap at (320, 240) maps to (240, 400).
        int y1 = y * 400 / 240;
        int x1 = x * 240 / 320;

        if (state == 401) {	//ingame
            // A 50 by 60 box at the top left pauses, matching the pause icon drawn at (5, 2) on
            // touch devices.
            if (x1 <= (50) && y1 <= 60) {
                controller.playClick();
                pauseGame();
            } else {
                // A tap outside the pause box sets the reverse target. Releasing restores the
                // limit at the key-release or the pointer-release handler.
                RaceGame.minSpeedTarget = RaceGame.reverseSpeed;
            }
        } else if (state == 402) {	//ingame menu
            // Three columns in the band y1 150..250: resume, restart and exit. At x1 = 80 or 160
            // the earlier branch wins.
            if (x1 <= 80 && y1 >= 150 && y1 <= 250) {
                controller.playClick();
                resumeGame();
            } else if (x1 >= 80 && x1 <= 160 && y1 >= 150 && y1 <= 250) {
                controller.playClick();
                startLoading();
            } else if (x1 >= 160 && y1 >= 150 && y1 <= 250) {
                controller.playClick();
                exitGame();
            }
        } else if (state == 406) {	//high score
            // Hit boxes for the game-over screen: restart, exit, high scores, name entry and score
            // posting. They are tested in this order, so the first match wins.
            if (x1 >= 10 && x1 <= 120 && y1 >= 270 && y1 <= 380) {
                controller.playClick();
                startLoading();
            } else if (x1 >= 120 && x1 <= 230 && y1 >= 270 && y1 <= 380) {
                controller.playClick();
                exitGame();
            } else if (x1 >= 50 && x1 <= 190 && y1 >= 155 && y1 <= 200) {
                controller.playClick();
                controller.showHighScoreScreen();
            } else if (x1 >= 40 && x1 <= 200 && y1 >= 50 && y1 <= 95) {
                controller.playClick();
                GameMIDlet.instance.getUserInput();
            } else if (x1 >= 50 && x1 <= 190 && y1 >= 205 && y1 <= 255) {
                controller.playClick();
                GameController.postScore((int) RaceGame.score);
            }
        } else if (state == 407) {
            // A tap inside the centred save-me image buys the continue; a tap outside shortens the
            // timer by 10.
            if (x >= (GameController.screenWidth) / 2 - level.saveMeImage.getWidth() / 2 && x <= (GameController.screenWidth) / 2 + level.saveMeImage.getWidth() / 2 && y >= (GameController.screenHeight) / 2 - level.saveMeImage.getHeight() / 2 && y <= (GameController.screenHeight) / 2 + level.saveMeImage.getHeight() / 2) {
                RaceGame.buyContinue();
            } else {
                level.saveMeTimer -= 10;
            }
        }

    }


    /**
     * Lifting the finger during a race ends the reverse target set on press.
     */
    public final void onPointerReleased() {
        if (state == 401) {
            RaceGame.minSpeedTarget = RaceGame.speedLimit;
        }
    }

    /**
     * Loading is never interrupted by a pause, so a scene hidden during 403 still finishes
     * loading.
     */
    public final void onPause() {
        if (state != 403) {
            pauseGame();
        }
    }

    public final void onResume() {
        // Resumes only when the state before pausing was not gameplay, so a hidden race stays on
        // the pause menu. A scene that was not paused (hidden while loading) is left as it is.
        if (state == 402 && previousState != 401) {
            resumeGame();
        }
    }

    /**
     * Back toggles between racing and the pause menu and does nothing in other states.
     */
    public final void onBackKey() {
        if (state == 401) {
            pauseGame();
        } else if (state == 402) {
            resumeGame();
        }
    }

    public final void onSwipe(int direction) {
        // A swipe up is the nitrous boost, as the loading tip says.
        if (direction == GameMIDlet.SWIPE_UP) {
            // Same nitrous boost as the keypad keys.
            useAid(120);
        }
    }

    /**
     * Clears the static and instance references so their objects can be reclaimed. Afterward paint
     * and clearBackground would dereference null fields, so this must be the last call on the
     * scene.
     */
    public final void releaseResources() {
        // The scroller's target is cleared before the scroller itself is dropped.
        RaceGame.roadScroller.target = null;
        RoadScroller.instance = null;
        RaceGame.roadScroller = null;

        // Before the entries are dropped, each one whose period is not -1 has a 3x4 pixel region
        // written back into its texture from the shared pixel buffer at its indicator's place.
        for (int index = 0; index < RaceGame.roadManager.entries.size(); index++) {
            // This write-back has to run before removeAllElements below, which empties the list it
            // walks.
            LaneObject entry = (LaneObject) RaceGame.roadManager.entries.elementAt(index);
            if (entry.period != -1) {
                entry.mesh.getAppearance(0).getTexture(0).getImage().set(entry.getIndicatorX(), entry.getIndicatorY(), 3, 4, ImageSets.BASE_SHEET);
            }
        }
        RaceGame.roadManager.entries.removeAllElements();
        // The image cache is cleared only after the loop, which reads ImageSets.BASE_SHEET.
        ImageSets.clearCache();
        RaceGame.roadManager.entries = null;
        RaceGame.roadManager = null;

        RaceGame.roadsideType = null;
        RaceGame.road = null;
        level.roadPixels = null;
        RaceGame.playerCar = null;
        // Sounds are stopped before the SoundManager instance is dropped.
        SoundManager.stopAll();
        SoundManager.instance = null;
        level.steerHistory = null;

        RaceGame.reverseIcon = null;

        RaceGame.nitrousIcon = null;

        light = null;
        camera = null;
        cameraTransform = null;
        graphics3D = null;
        background = null;

        pauseIcon = null;
        aidIcon = null;
        coinIcon = null;
    }

    public final float getCameraZ() {
        // Z translation of the camera transform
        float[] matrix = new float[16];
        // Transform.get fills a row-major 4x4 matrix, so element 11 (row 2, column 3) is the Z
        // translation.
        cameraTransform.get(matrix);
        return matrix[11];
    }

    /**
     * Binds with a depth buffer. On slow devices it clears with the current image frame and
     * advances the frame only while moving in states 401, 405 or 406. The wait is 20 / -speed
     * milliseconds; for example, speed -0.4 gives one frame every 50 ms and -0.2 gives 100 ms.
     */
    private void clearBackground(Graphics g) {
        graphics3D.bindTarget(g, true, this.clearFlags);
        if (controller.slowDevice) {
            graphics3D.clear(backgrounds[backgroundFrame]);
            if (RaceGame.speed != 0) {
                if (state == 401 || state == 405 || state == 406) {
                    if (System.currentTimeMillis() - lastFrameTime > (20.0f / -RaceGame.speed)) {
                        lastFrameTime = System.currentTimeMillis();
                        backgroundFrame++;
                        if (backgroundFrame >= 3) {
                            backgroundFrame = 0;
                        }
                    }
                }
            }
        } else {
            // A null Background clears with the Graphics3D defaults.
            graphics3D.clear(null);
        }
    }

    /**
     * The guard keeps a second pause from overwriting previousState with 402, which would leave
     * resumeGame stuck on the pause menu.
     */
    private void pauseGame() {
        if (state != 402) {
            previousState = state;
            state = 402;
            menuIndex = 1;
            SoundManager.pause(SoundId.gameMusic);
            SoundManager.pause(SoundId.engineSound);
            SoundManager.pause(SoundId.pauseLoop);
        }
    }

    /**
     * Music restarts only when returning to the race; the engine sound also requires crashCount
     * above zero.
     */
    private void resumeGame() {
        state = previousState;
        if (state == 401) {
            SoundManager.play(SoundId.gameMusic);
            if (level.crashCount > 0) {
                SoundManager.play(SoundId.engineSound);
            }
        }
    }

    /**
     * Setting loading makes update take the reset path once the tip has been shown.
     */
    private void startLoading() {
        state = 403;
        loading = true;

    }

    /**
     * Undoes the gesture enabling done when the race started, then returns to the main menu.
     */
    private static void exitGame() {
        GameMIDlet.instance.disableGestures();
        controller.returnToMenuWithAd();
    }

    /**
     * Pause-menu selectors sit at 0, 1/3 and 2/3 of the width, 7 pixels above the middle. The five
     * game-over selectors use fixed positions that follow activateMenuItem's item order.
     */
    private void drawMenuCursor(Graphics g) {
        GameImage selector;
        if (state == 402) {
            switch (menuIndex) {
                case 1:
                    selector = new GameImage("/selector");
                    GameImage.draw(g, selector, 0, GameController.screenHeight / 2 - 7);
                    break;
                case 2:
                    selector = new GameImage("/selector");
                    GameImage.draw(g, selector, GameController.screenWidth / 3, GameController.screenHeight / 2 - 7);
                    break;
                case 3:
                    selector = new GameImage("/selector");
                    GameImage.draw(g, selector, GameController.screenWidth * 2 / 3, GameController.screenHeight / 2 - 7);
                    break;
            }
        } else if (state == 406) {
            switch (menuIndex) {
                case 1:
                    selector = new GameImage("/selector");
                    GameImage.draw(g, selector, 40, 40);
                    break;
                case 2:
                    selector = new GameImage("/selector");
                    GameImage.draw(g, selector, 40, 148);
                    break;
                case 3:
                    selector = new GameImage("/selector");
                    GameImage.draw(g, selector, 40, 200);
                    break;
                case 4:
                    selector = new GameImage("/selector");
                    GameImage.draw(g, selector, 200, 60);
                    break;
                case 5:
                    selector = new GameImage("/selector");
                    GameImage.draw(g, selector, 200, 160);
            }
        }

    }

    /**
     * Maps the cursor to the same actions as the touch hit boxes. On the game-over menu the order
     * is name entry, high scores, post score, restart, exit.
     */
    private void activateMenuItem() {
        if (state == 402) {
            switch (menuIndex) {
                case 1:
                    controller.playClick();
                    resumeGame();
                    break;
                case 2:
                    controller.playClick();
                    startLoading();
                    break;
                case 3:
                    controller.playClick();
                    exitGame();
                    break;
            }
        } else if (state == 406) {
            switch (menuIndex) {
                case 1:
                    controller.playClick();
                    GameMIDlet.instance.getUserInput();
                    break;
                case 2:
                    controller.playClick();
                    controller.showHighScoreScreen();
                    break;
                case 3:
                    controller.playClick();
                    GameController.postScore((int) RaceGame.score);
                    break;
                case 4:
                    controller.playClick();
                    startLoading();
                    break;
                case 5:
                    controller.playClick();
                    exitGame();
                    break;
            }
        }
    }

    /**
     * Sets the 3x4 view transform matrix, incorporating the given position and orientation.
     *
     * @param position position of the eye, in modeling coordinates.
     * @param at position of the point being looked at, in modeling coordinates.
     */
    public final void lookAt(float[] position, float[] at) {

        // The current Z translation is saved and then added back at the end, so lookAt changes
        // orientation and X/Y placement but keeps the camera's existing Z travel.
        float savedZ = TransformUtil.getZ(this.cameraTransform);
        TransformUtil.setZ(this.cameraTransform, 0);

        // This writes into the caller's array, and the eye always ends up at Z 0 before the saved
        // Z is re-added.
        position[2] = 0;

        // Up is fixed to +Y, so the up-vector checks below never fail.
        float[] up = {0.0f, 1.0f, 0.0f};

        float[] dirVector = new float[3];
        float[] zVector = new float[3];
        float[] upVector = new float[3];
        float[] xVector = new float[3];
        float[] yVector = new float[3];

        if (position == null || at == null) {
            throw new NullPointerException();
        }
        if ((position.length != 3) || (at.length != 3) || (up.length != 3)) {
            throw new IllegalArgumentException();
        }

        if ((up[0] == 0.0f) && (up[1] == 0.0f) && (up[2] == 0.0f)) {
            throw new IllegalArgumentException();
        }

        if ((position[0] == at[0]) && (position[1] == at[1]) && (position[2] == at[2])) {
            throw new IllegalArgumentException();
        }

        // Directional Vector (at-position)
        for (int i = 0; i < position.length; i++) {
            dirVector[i] = at[i] - position[i];
        }

        // Check whether direction vector and Up vector are parallel
        /*
         * Check the determinant of 3x3 matrix. It is zero for parallel
         * case. [dirVector[0] dirVector[1] dirVector[2] ] Matrix = [ up[0]
         * up[1] up[2] ] [ ex1 ey1 ez1 ]
         *
         */
        float ex1 = 1.0f, ey1 = 1.0f, ez1 = 1.0f;
        // Rows are dir, up and (1,1,1), and a zero result throws; a dir parallel to up gives zero.
        // With the constructor's values dir is (0,-8,-7), so determ = 0 + (-8)(0) + (-7)(0 - 1) =
        // 7 and the call proceeds.
        float determ = (dirVector[0] * (up[1] * ez1 - ey1 * up[2]))
                + (dirVector[1] * (up[2] * ex1 - ez1 * up[0]))
                + (dirVector[2] * (up[0] * ey1 - ex1 * up[1]));
        if (determ == 0.0f) {
            throw new IllegalArgumentException();
        }

        // Z vector is the normalized direction vector
        float len = (float) Math.sqrt(((dirVector[0] * dirVector[0])
                + (dirVector[1] * dirVector[1])
                + (dirVector[2] * dirVector[2])));

        // len is non-zero here because an eye equal to the target was rejected above.
        for (int i = 0; i < dirVector.length; i++) {
            zVector[i] = dirVector[i] / len;
        }

        // Normalize Up vector to get Y vector
        len = (float) Math.sqrt(((up[0] * up[0]) + (up[1] * up[1]) + (up[2] * up[2])));
        for (int i = 0; i < up.length; i++) {
            upVector[i] = up[i] / len;
        }

        // X vector = Z cross Y
        xVector[0] = (zVector[1] * upVector[2]) - (zVector[2] * upVector[1]);
        // The cross product of the forward and up directions gives the camera's sideways axis.
        xVector[1] = (zVector[2] * upVector[0]) - (zVector[0] * upVector[2]);
        xVector[2] = (zVector[0] * upVector[1]) - (zVector[1] * upVector[0]);

        // Recompute Y = X cross Z
        yVector[0] = (xVector[1] * zVector[2]) - (xVector[2] * zVector[1]);
        // Recomputing Y from X and Z makes it perpendicular to the forward direction even when the
        // target is above or below the eye.
        yVector[1] = (xVector[2] * zVector[0]) - (xVector[0] * zVector[2]);
        yVector[2] = (xVector[0] * zVector[1]) - (xVector[1] * zVector[0]);

        // Now create the transform matrix
        float[] output = new float[]{xVector[0], yVector[0], (-1.0f * zVector[0]), position[0],
            xVector[1], yVector[1], (-1.0f * zVector[1]), position[1],
            xVector[2], yVector[2], (-1.0f * zVector[2]), position[2],
            0.0f, 0.0f, 0.0f, 1.0f};

        // The matrix is row-major, with columns X, Y, -Z and the eye position, so the camera looks
        // down its local -Z as M3G cameras do.
        this.cameraTransform.set(output);
        // restore the saved Z translation
        TransformUtil.setZ(this.cameraTransform, TransformUtil.getZ(this.cameraTransform) + savedZ);
    }

    public final void useAid(int k) {
        if (k == 120) {
            // Only code 120 does anything. The boost needs displaySpeed above 20, no boost still
            // running, and the race state.
            if (RaceGame.displaySpeed > 20 && RaceGame.boostTimer <= 0 && state == 401) { // NITROUS
                if (RaceGame.displaySpeed < 40) {
                    // The boost spends displaySpeed as charge. For example, 30 gives boostTimer 30
                    // and leaves 0, while 70 gives boostTimer 50 and leaves 20.
                    RaceGame.boostTimer = (int) RaceGame.displaySpeed;
                } else {
                    RaceGame.boostTimer = 50;
                }
                RaceGame.flashTimer = 0.03f;
                RaceGame.displaySpeed -= RaceGame.boostTimer;
                RaceGame.effectIndex = Utility.randomInt(3);
                RaceGame.boostTransform.setIdentity();
                // For a bike, the Z lean is undone first, then the Y turn, and both angles are
                // zeroed so the bike faces straight during the boost.
                if (RaceGame.playerCar.type instanceof Bike) {
                    // reset any bike leaning
                    TransformUtil.rotate(RaceGame.playerCar.transform, 0, 0, -level.turnAngleZ);
                    level.turnAngleZ = 0;
                    TransformUtil.rotate(RaceGame.playerCar.transform, 0, -level.turnAngle, 0);
                    level.turnAngle = 0;

                }
                SoundManager.play(SoundId.boost);
                // Negative speed is forward travel here, the same sign that clearBackground's
                // frame timing expects.
                RaceGame.speed = -0.4f;
            }
        }
    }


}
