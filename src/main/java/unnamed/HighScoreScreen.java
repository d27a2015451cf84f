/*
 * Shows a global high-score table that is fetched on a background thread. startFetch sets the
 * loading state and starts a thread that runs run. run sends the player's name and top score
 * through Platform.submitScore and parses the '|'-separated reply into scores, names and
 * playerRank. The flags loading, fetchFailed and showingScores decide what paint draws and how
 * keys and touches are read; the worker thread sets them and the UI thread reads them. Back, or No
 * after a failure, calls returnToGameplay, which releases this screen.
 */
package unnamed;

import com.renderedideas.game.GameImage;
import com.renderedideas.game.Platform;

import javax.microedition.lcdui.Graphics;

final class HighScoreScreen extends BaseScreen implements Runnable {

    private GameController game;
    private GameImage backButtonImage;
    private GameImage retryTextImage;
    private GameImage yesImage;
    private GameImage noImage;
    /**
     * There are 50 slots; parseScores fills 30 and paint shows the first 8.
     */
    private String[] scores;
    private String[] names;
    private boolean fetchFailed;
    private boolean loading;
    private boolean showingScores;
    /**
     * "NA" until a reply is parsed, and "---" when the name is still the default "Player".
     */
    private String playerRank;

    /**
     * The images load before the fetch starts, so paint can draw the loading view at once.
     */
    HighScoreScreen(GameController game) {
        this.backButtonImage = new GameImage("/back_button.png");
        this.retryTextImage = new GameImage("/retryText.png");
        this.yesImage = new GameImage("/yes.png");
        this.noImage = new GameImage("/no.png");
        this.game = game;
        this.fetchFailed = false;
        this.loading = true;
        this.showingScores = false;
        this.scores = new String[50];
        this.names = new String[50];
        this.playerRank = "NA";
        this.startFetch();
    }

    /**
     * Empty: state changes come only from the fetch thread and from input.
     */
    public final void update(float f) {
    }

    /**
     * The labelled block draws exactly one view: loading, failed with retry and yes/no, or the
     * scores. When no flag is set, only the title shows.
     */
    public final void paint(Graphics g) {
        GameImage.fillRect(g, 0, 0, GameController.screenWidth, GameController.screenHeight, 0, 0, 0);
        TextRenderer.drawString("Global hi-scores", g, GameController.screenWidth / 2 - TextRenderer.getStringWidth("Global hi-scores")/ 2, GameController.screenHeight / 30);
        uif: {
            if (this.loading) {
                TextRenderer.drawString("Loading", g,  GameController.screenWidth / 2 - TextRenderer.getStringWidth("Loading") / 2, GameController.screenHeight / 2 - TextRenderer.getFontHeight() / 2);
                GameImage.draw(g, this.backButtonImage, 0, GameController.screenHeight - this.backButtonImage.getHeight());
                break uif;
            }
            if (this.fetchFailed) {
                GameImage.draw(g, this.retryTextImage, GameController.screenWidth / 2 - this.retryTextImage.getWidth() / 2, GameController.screenHeight / 2 - this.retryTextImage.getHeight() / 2);
                GameImage.draw(g, this.yesImage, 0, GameController.screenHeight - this.yesImage.getHeight());
                GameImage.draw(g, this.noImage, GameController.screenWidth - this.noImage.getWidth(), GameController.screenHeight - this.noImage.getHeight());
                break uif;
            }
            if (this.showingScores) {
                GameImage.draw(g, this.backButtonImage, 0, GameController.screenHeight - this.backButtonImage.getHeight());
                // Rows sit 20 pixels apart from y 45, with rank at x 10, score at x 45 and name at
                // x 220; row 8 lands at y 185.
                for (int i = 0; i < 8; i++) {
                    TextRenderer.drawString((i + 1) + ".", g, 10, 45 + i * 20);
                    TextRenderer.drawString(this.scores[i], g, 45, 45 + i * 20);
                    TextRenderer.drawString(this.names[i], g, 220, 45 + i * 20);
                }
                TextRenderer.drawString("Your rank: " + this.playerRank, g, GameController.screenWidth / 2 - TextRenderer.getStringWidth("Your rank: " + this.playerRank)/ 2, GameController.screenHeight - (TextRenderer.getFontHeight() << 1));
            }
        }
    }

    /**
     * Key 101 or 103 retries after a failure and otherwise leaves the screen. Key 102 leaves only
     * after a failure.
     */
    public final void onKeyPressed(int keyCode) {
        if (keyCode == 101 || keyCode == 103) {
            if (this.fetchFailed) {
                this.game.playClick();
                this.startFetch();
            } else {
                this.game.playClick();
                this.game.returnToGameplay();
            }
        } else if (keyCode == 102 && this.fetchFailed) {
            this.game.playClick();
            this.game.returnToGameplay();
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onSwipe(int direction) {
    }

    public final void onPointerPressed(int x, int y) {
        if (this.loading || this.showingScores) {
            // The back area is x up to 65 and y within twice the back image's height of the
            // bottom.
            if (x <= 65 && y >= GameController.screenHeight - (this.backButtonImage.getHeight() << 1)) {
                this.game.playClick();
                this.game.returnToGameplay();
                return;
            }
            return;
        }
        if (this.fetchFailed) {
            // The yes and no areas are one and a half times their image size, at the bottom
            // corners. A 40x20 yes image on a 320-high screen covers x up to 60 and y from 290.
            if (x <= this.yesImage.getWidth() * 3 / 2 && y >= GameController.screenHeight - this.yesImage.getHeight() * 3 / 2) {
                this.onKeyPressed(101);
                return;
            }
            if (x >= GameController.screenWidth - this.noImage.getWidth() * 3 / 2 && y >= GameController.screenHeight - this.noImage.getHeight() * 3 / 2) {
                this.onKeyPressed(102);
            }
        }
    }

    public final void onPointerReleased() {
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void onBackKey() {
        this.game.playClick();
        this.game.returnToGameplay();
    }

    /**
     * With scores set to null, a fetch thread still running skips parsing, because of the check in
     * run.
     */
    public final void releaseResources() {
        this.scores = null;
        this.names = null;
        this.noImage = null;
        this.yesImage = null;
        this.retryTextImage = null;
        this.backButtonImage = null;
    }

    /**
     * Each call starts a new worker thread after putting the screen back into the loading state.
     */
    private void startFetch() {
        this.fetchFailed = false;
        this.showingScores = false;
        this.loading = true;
        new Thread(this).start();
    }

    /**
     * A null reply, or any exception thrown while parsing, switches to the retry view.
     */
    public final void run() {
        String url = "http://www.studio.example/scores/HighwayRacing3D.php";
        String reply = Platform.submitScore(url, GameController.topName, GameController.topScore + "");
        boolean parsed = false;
        if (this.scores != null) {
            try {
                if (reply != null) {
                    this.parseScores(reply);
                    parsed = true;
                } else {
                    this.fetchFailed = true;
                    this.loading = false;
                    this.showingScores = false;
                }
            } catch (Exception exception) {
                this.fetchFailed = true;
                this.loading = false;
                this.showingScores = false;
            }
        }
        // Only this thread's own parse shows the scores: a retry started meanwhile has already
        // cleared fetchFailed for its own fetch.
        if (parsed) {
            this.showingScores = true;
            this.loading = false;
            this.fetchFailed = false;
        }
    }

    // Response is a '|'-separated list of 30 entry pairs followed by the player's rank.
    private void parseScores(String s) {
        // i moves past each '|'. With "900|Ann|850|Bo|...", scores[0] is "900" and names[0] is
        // "Ann". A missing '|' makes indexOf return -1, substring throws, and run catches it.
        int i = 0;
        for (int j = 0; j < 30; j++) {
            scores[j] = s.substring(i, s.indexOf("|", i));
            i = s.indexOf("|", i) + 1;
            names[j] = s.substring(i, s.indexOf("|", i));
            i = s.indexOf("|", i) + 1;
        }
        // The default name skips reading the rank field and shows "---".
        if (GameController.topName.equals("Player")) {
            this.playerRank = "---";
        } else {
            this.playerRank = s.substring(i, s.indexOf("|", i));
        }
    }
}
