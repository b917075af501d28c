import javax.microedition.lcdui.Graphics;

/**
 * Drawing of level sprites and of the map onto the back buffer.
 */
public final class AnimatedSprite {

    public static void drawSprite(Sprite s, int x, int y, int frame, int flags) {
        if (frame >= 0) {
            s.paintFrame(GameScreen2.backBuffer, frame, x, y, flags, 0, 0);
        }
    }

    /** Draws tile layer which, or every layer for -1, at (x, y). */
    public static void drawLayers(Graphics g, int x, int y, int which) {
        for (int i = 0; i < GameScreen2.layerCount; i++) {
            if (which < 0 || which == i) {
                Cursor.updateLayer(g, x, y, i);
            }
        }
    }
}
