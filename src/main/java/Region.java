/**
 * A thing drawn in a level: a unit that pops up, a bullet or an effect. Its sprite frame is
 * drawn at (x, y); its animations come from animators[0].
 */
public final class Region {
    public int spriteIndex = -1;
    public int frame = -1;
    public int x, y;
    public int state;
    public int[] attrs = new int[5];
    public Cursor[] animators = new Cursor[1];
    public int anim = -1;
    public int variant;

    public Region(int spriteIndex, int x, int y) {
        this.spriteIndex = spriteIndex;
        this.x = x;
        this.y = y;
        animators[0] = new Cursor(GameScreen2.sprites[spriteIndex], x, y);
    }

    /** The animation of a role, the same number in the data: 0 appear, 1 hide, 2 caught, 3 idle loop. */
    public int getAnimId(int slot) {
        return slot;
    }

    /** Plays anim loops times; anim goes back to -1 when a counted animation ends. */
    public void playAnim(int anim, int loops) {
        this.anim = anim;
        animators[0].setAnim(anim, loops);
    }

    /** Advances the animation and takes its current frame. */
    void tick(int dt) {
        Cursor c = animators[0];
        c.tick(dt);
        if (anim >= 0 && c.isAnimFinished()) {
            anim = -1;
            c.setAnim(-1, 1);
        }
        frame = c.anim < 0 ? -1 : GameScreen2.sprites[spriteIndex].animFrames[c.anim][c.step];
    }

    /** The frame's bounds {left, top, right, bottom}, or null with no frame. */
    public int[] getBounds() {
        GameScreen2.frameBounds.offsetX = x;
        GameScreen2.frameBounds.offsetY = y;
        return GameScreen2.frameBounds.getFrameRect(GameScreen2.sprites[spriteIndex], frame, 0);
    }
}
