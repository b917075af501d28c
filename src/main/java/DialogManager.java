/**
 * The press-confirm animation of every menu button: closeDialog starts it on a press, the
 * pressed button blinks while updateDialog advances it, and isDialogDone reports its end once.
 */
public final class DialogManager {
    static final int DURATION = 240;
    static boolean active;
    static boolean done;
    static int elapsed;

    /** Starts the press animation. */
    public static void closeDialog() {
        active = true;
        done = false;
        elapsed = 0;
    }

    public static boolean isActive() {
        return active;
    }

    public static void updateDialog() {
        if (active && !done) {
            elapsed += GameScreen2.frameDelta;
            done = elapsed >= DURATION;
        }
    }

    /** True once, on the frame the animation ends; the animation is then idle. */
    public static boolean isDialogDone() {
        if (active && done) {
            active = false;
            return true;
        }
        return false;
    }

    public static void dismissDialog() {
        active = false;
        done = false;
    }

    /** A hovered button is drawn lit; while the animation runs it blinks every 60 ms. */
    public static boolean getButtonState(boolean hovered) {
        return hovered && (!active || (elapsed / 60) % 2 == 0);
    }

    /** The results message: text 120 when the time ran out (state 6), else text 121. */
    public static String getMessage(boolean timeUp) {
        return GameScreen2.getString(timeUp ? 120 : 121);
    }
}
