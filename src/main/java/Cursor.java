import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An instance plays one animation of a sprite at (x, y). The static part keeps the tile layers
 * of the scrolling map: each layer is drawn once into an image of the map's size, and the camera
 * (camX, camY) picks the part that is shown.
 */
public final class Cursor {
    /** Per tile layer: [0], [1] its camera x and y, [4] repaint all, [5], [6] view width and height. */
    public static int[][] layerBounds = new int[5][7];
    public static Image[][] layerImages = new Image[5][];
    static int camX, camY, viewW, viewH, mapW, mapH;

    public int x, y;
    Sprite sprite;
    int anim = -1;
    int step, elapsed, loops;
    boolean ended = true;

    public Cursor(Sprite sprite, int x, int y) {
        this.sprite = sprite;
        this.x = x;
        this.y = y;
    }

    /** Plays anim loops times (-1 for ever); -1 hides it. */
    public void setAnim(int anim, int loops) {
        this.anim = anim;
        this.loops = loops;
        step = 0;
        elapsed = 0;
        ended = anim < 0 || sprite == null;
    }

    public void tick(int dt) {
        if (ended) {
            return;
        }
        elapsed += dt;
        int duration;
        while (!ended && elapsed >= (duration = sprite.getFrameDuration(anim, step) * GameScreen2.speed)) {
            elapsed -= duration;
            if (++step >= sprite.getFrameCount(anim)) {
                if (loops > 0 && --loops == 0) {
                    step--;
                    ended = true;
                } else {
                    step = 0;
                }
            }
        }
    }

    public boolean isAnimFinished() {
        return ended;
    }

    public void drawCursor() {
        if (anim >= 0 && sprite != null) {
            sprite.draw(GameScreen2.backBuffer, anim, step, x, y, 0, 0, 0);
        }
    }

    // ===== Tile layers =====

    public static void initCamera(int screenW, int screenH, int mapWidth, int mapHeight) {
        mapW = mapWidth;
        mapH = mapHeight;
        viewW = Math.min(screenW, mapWidth);
        viewH = Math.min(screenH, mapHeight);
        camX = 0;
        camY = 0;
    }

    /** meta is {columns, rows, tile width, tile height}; data holds one tile frame a cell; pal is the RGB under the tiles. */
    public static void buildLayer(int layer, byte[] meta, byte[] data, byte[] pal, Sprite tiles) {
        layerImages[layer] = new Image[] {Image.createImage(mapW, mapH)};
        rebuildLayer(layer, meta, data, pal, tiles);
    }

    public static void rebuildLayer(int layer, byte[] meta, byte[] data, byte[] pal, Sprite tiles) {
        Image img = layerImages[layer][0];
        Graphics g = img.getGraphics();
        g.setColor(((pal[0] & 0xFF) << 16) | ((pal[1] & 0xFF) << 8) | (pal[2] & 0xFF));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < data.length; i++) {
            tiles.paintFrame(g, data[i], (i % meta[0]) * meta[2], (i / meta[0]) * meta[3], 0, 0, 0);
        }
        int[] b = layerBounds[layer];
        b[4] = 1;
        b[5] = viewW;
        b[6] = viewH;
        updateLayer(layer);
    }

    /** Moves the camera by (dx, dy), kept inside the map. */
    static void scroll(int dx, int dy) {
        camX = Math.max(0, Math.min(mapW - viewW, camX + dx));
        camY = Math.max(0, Math.min(mapH - viewH, camY + dy));
        for (int i = 0; i < GameScreen2.layerCount; i++) {
            updateLayer(i);
        }
    }

    public static void updateLayer(int layer) {
        layerBounds[layer][0] = camX;
        layerBounds[layer][1] = camY;
    }

    /** Brings the layer up to date; with g, draws its view at (x, y). With no g, a layer marked by clearLayer is repainted onto the back buffer. */
    public static void updateLayer(Graphics g, int x, int y, int layer) {
        updateLayer(layer);
        if (g == null && layerBounds[layer][4] == 1) {
            g = GameScreen2.backBuffer;
        }
        if (g != null && layerImages[layer] != null) {
            layerBounds[layer][4] = 0;
            g.drawRegion(layerImages[layer][0], camX, camY, viewW, viewH, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Repaints the screen rectangle (x, y, w, h) of the layer onto the back buffer. */
    public static void updateLayer(int layer, int x, int y, int w, int h) {
        Graphics g = GameScreen2.backBuffer;
        g.setClip(x, y, w, h);
        updateLayer(g, 0, 0, layer);
        g.setClip(0, 0, Screen.width, Screen.height);
    }

    public static void clearLayer(int layer) {
        layerBounds[layer][4] = 1;
    }
}
