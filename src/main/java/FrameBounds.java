/**
 * Returns a frame's left, top, right and bottom in the shared GameScreen2.rectBuffer, which each
 * call overwrites, or null when there is no sprite or the frame is negative.
 */
final class FrameBounds {
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int flags;
    public byte flipMode = 0;

    public final int[] getFrameRect(Sprite spr, int frame, int flip) {
        if (spr == null || frame < 0) {
            return null;
        }

        int w = spr.frameWidth(frame);
        int h = spr.frameHeight(frame);
        int ox = spr.frameOffsetX(frame);
        int oy = spr.frameOffsetY(frame);

        GameScreen2.rectBuffer[0] = ox + offsetX;
        GameScreen2.rectBuffer[1] = oy + offsetY;
        GameScreen2.rectBuffer[2] = GameScreen2.rectBuffer[0] + w;
        GameScreen2.rectBuffer[3] = GameScreen2.rectBuffer[1] + h;

        if (flip == 1) {
            // Flip 1 mirrors the left edge about the anchor: w 10, ox 2 and offsetX 100 give 88 to
            // 98 instead of 102 to 112.
            GameScreen2.rectBuffer[0] = -(w + ox) + offsetX;
            GameScreen2.rectBuffer[2] = GameScreen2.rectBuffer[0] + w;
        }

        return GameScreen2.rectBuffer;
    }
}
