/**
 * Key input that is queued between frames. Pointer state is kept by GameScreen2.
 */
public final class Input {
    static int[] keys = new int[8];
    static int keyCount;

    /** Drops queued key presses; this frame's pointer state stays. */
    public static void clear() {
        keyCount = 0;
    }

    /** Drops everything queued, keys and pointer, so the next frame starts clean. */
    public static void refresh() {
        GameScreen2.resetInput();
    }

    static synchronized void push(int key) {
        if (keyCount < keys.length) {
            keys[keyCount++] = key;
        }
    }

    static synchronized boolean has(int key) {
        for (int i = 0; i < keyCount; i++) {
            if (keys[i] == key) {
                return true;
            }
        }
        return false;
    }
}
