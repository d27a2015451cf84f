package unnamed;

/**
 * A text that rises from y by speed each frame until it reaches minY (RoadScene.paint).
 */
final class FloatingText {

    String text;
    int x;
    int y;
    /**
     * Screen y grows downward, so minY lies above the starting y.
     */
    int minY;
    int speed;

    FloatingText(String text, int x, int y, int minY, int speed) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.minY = minY;
        this.speed = speed;
    }
}
