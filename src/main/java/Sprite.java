import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite of the "/1", "/2", "/4" and "/7" archives: frames, animations over the frames, and
 * for the font a char map. Data, big-endian: short frames, each short w, h, offsetX, offsetY and
 * int ARGB colour; short animations, each short steps, each short frame and short duration in
 * ticks. Every frame is drawn as a plain image of its size and colour.
 */
public final class Sprite {
    /** When false, initModules builds the images again even if they exist. */
    public static boolean bindEnabled = true;

    static final Vector built = new Vector();
    static int cacheLimit = 300;

    /** Number of variants (palettes) that initModules builds. */
    public int frameCount = 1;

    int[] w, h, ox, oy, argb;
    short[][] animFrames, animDurations;
    Image[] images;
    int variant;
    short[] charMap;
    boolean ready;

    public void load(byte[] d, int off) {
        int n = GameScreen2.readShort(d, off);
        off += 2;
        w = new int[n];
        h = new int[n];
        ox = new int[n];
        oy = new int[n];
        argb = new int[n];
        for (int i = 0; i < n; i++, off += 12) {
            w[i] = GameScreen2.readShort(d, off);
            h[i] = GameScreen2.readShort(d, off + 2);
            ox[i] = GameScreen2.readShort(d, off + 4);
            oy[i] = GameScreen2.readShort(d, off + 6);
            argb[i] = GameScreen2.readInt(d, off + 8);
        }
        int a = GameScreen2.readShort(d, off);
        off += 2;
        animFrames = new short[a][];
        animDurations = new short[a][];
        for (int i = 0; i < a; i++) {
            int steps = GameScreen2.readShort(d, off);
            off += 2;
            animFrames[i] = new short[steps];
            animDurations[i] = new short[steps];
            for (int s = 0; s < steps; s++, off += 4) {
                animFrames[i][s] = GameScreen2.readShort(d, off);
                animDurations[i][s] = GameScreen2.readShort(d, off + 2);
            }
        }
    }

    /** Builds the frame images for the palette; images already built are kept. */
    public void prepareFrames(int palette) {
        variant = palette;
        if (images != null) {
            return;
        }
        images = new Image[w.length];
        for (int i = 0; i < w.length; i++) {
            if (w[i] > 0 && h[i] > 0) {
                int[] px = new int[w[i] * h[i]];
                for (int p = 0; p < px.length; p++) {
                    px[p] = argb[i];
                }
                images[i] = Image.createRGBImage(px, w[i], h[i], true);
            }
        }
        built.removeElement(this);
        built.addElement(this);
        while (built.size() > cacheLimit) {
            ((Sprite) built.elementAt(0)).release();
        }
    }

    /** Builds the images of variant v (the other arguments, 0, -1, -1, take every frame). */
    public void initModules(int v, int first, int last, int flags) {
        if (!bindEnabled) {
            release();
        }
        prepareFrames(v);
    }

    public void buildImages() {
        prepareFrames(variant);
    }

    public int lastIndex() {
        return frameCount - 1;
    }

    public void markReady() {
        ready = true;
    }

    public void release() {
        images = null;
        built.removeElement(this);
    }

    /** Releases the images of every sprite; each is built again the next time it is drawn. */
    public static void clearCache() {
        while (!built.isEmpty()) {
            ((Sprite) built.elementAt(0)).release();
        }
    }

    /** At most limit sprites keep their images; the oldest are released first. */
    public static void setCacheLimit(int first, int limit) {
        cacheLimit = limit;
    }

    public int getFrame() {
        return variant;
    }

    public void setFrame(int v) {
        variant = v;
    }

    public int frameWidth(int f) {
        return w[f];
    }

    public int frameHeight(int f) {
        return h[f];
    }

    public int frameOffsetX(int f) {
        return ox[f];
    }

    public int frameOffsetY(int f) {
        return oy[f];
    }

    /** Module i's width and height; frame 0 of a map's tile sprite is the whole map. */
    public int getX(int i) {
        return w[i];
    }

    public int getY(int i) {
        return h[i];
    }

    public int getFrameCount(int anim) {
        return animFrames[anim & ~0x600].length;
    }

    public int getFrameDuration(int anim, int step) {
        return animDurations[anim & ~0x600][step];
    }

    public void paintFrame(Graphics g, int f, int x, int y, int flags, int ax, int ay) {
        if (images == null) {
            prepareFrames(variant);
        }
        if (f >= 0 && f < images.length && images[f] != null) {
            g.drawImage(images[f], x + ox[f], y + oy[f], Graphics.TOP | Graphics.LEFT);
        }
    }

    public void draw(Graphics g, int anim, int step, int x, int y, int flags, int ax, int ay) {
        paintFrame(g, animFrames[anim & ~0x600][step], x, y, flags, ax, ay);
    }

    /** rect becomes {left, top, right, bottom} of step of anim drawn at (x, y). */
    public void placeSprite(int[] rect, int anim, int step, int x, int y) {
        placeSprite(rect, animFrames[anim][step], x, y);
    }

    public void placeSprite(int[] rect, int f, int x, int y) {
        rect[0] = x + ox[f];
        rect[1] = y + oy[f];
        rect[2] = rect[0] + w[f];
        rect[3] = rect[1] + h[f];
    }

    // ===== Font =====

    /** map[c - 32] is the glyph frame of character c, or -1. */
    public void setCharMap(short[] map) {
        charMap = map;
    }

    int glyph(char c) {
        int i = c - 32;
        return i >= 0 && i < charMap.length ? charMap[i] : -1;
    }

    /** Gap between glyphs and between lines. */
    public int getSpacing() {
        return 1;
    }

    public int getLineHeight() {
        return h[glyph('A')];
    }

    int stringWidth(String s, int from, int to) {
        int width = 0;
        for (int i = from; i < to; i++) {
            int f = glyph(s.charAt(i));
            width += (f >= 0 ? w[f] : w[glyph(' ')]) + getSpacing();
        }
        return width;
    }

    /**
     * Breaks s into lines of at most width pixels, at spaces where it can. The result is the line
     * count, then the start and end of each line.
     */
    public short[] layoutText(String s, int width, boolean keepSpaces) {
        short[] lines = new short[1 + 2 * (s.length() + 1)];
        int start = 0;
        while (start < s.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < s.length() && s.charAt(end) != '\n'
                    && (end == start || stringWidth(s, start, end + 1) <= width)) {
                if (s.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < s.length() && s.charAt(end) != '\n' && s.charAt(end) != ' ' && lastSpace > start) {
                end = lastSpace;
            }
            lines[1 + 2 * lines[0]] = (short) start;
            lines[2 + 2 * lines[0]] = (short) end;
            lines[0]++;
            start = end;
            if (start < s.length() && (s.charAt(start) == ' ' || s.charAt(start) == '\n') && !keepSpaces) {
                start++;
            }
        }
        return lines;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawString(g, s, 0, s.length(), x, y, anchor);
    }

    void drawString(Graphics g, String s, int from, int to, int x, int y, int anchor) {
        if (!ready) {
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s, from, to) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s, from, to);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= getLineHeight() >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getLineHeight();
        }
        for (int i = from; i < to; i++) {
            int f = glyph(s.charAt(i));
            if (f < 0) {
                f = glyph(' ');
            }
            paintFrame(g, f, x, y, 0, 0, 0);
            x += w[f] + getSpacing();
        }
    }
}
