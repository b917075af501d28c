/**
 * Runs the game in this JVM without its frame thread: MicroEmulator's lcdui and an in-memory
 * record store, the engine set up by init(), and frames driven by the test.
 */
final class Harness {
    static long now;

    static void start() throws Exception {
        MeTestSupport.installDevice(240, 400);
        MeTestSupport.installMemoryRms();
        org.microemu.MIDletBridge.setCurrentMIDlet(new GloftWWNW());
        GameScreen2.paused = true;
        new GameScreen2(null, null).init();
        now = GameScreen2.lastTime = System.currentTimeMillis();
    }

    static void frames(int n, int ms) {
        for (int i = 0; i < n; i++) {
            GameScreen2.frame(now += ms);
        }
    }

    static void frames(int n) {
        frames(n, 40);
    }

    /** A tap (press and release at x, y), then the frames that play its press animation. */
    static void tap(int x, int y) {
        GameScreen2.touchX = x;
        GameScreen2.touchY = y;
        GameScreen2.tapPending = true;
        frames(10);
    }

    static void back() {
        GameScreen2.backPending = true;
        frames(10);
    }

    /** Runs frames until scene is current (at most n). */
    static void toScene(int scene, int n) {
        for (int i = 0; i < n && GameScreen2.currentScene != scene; i++) {
            frames(1, 200);
        }
        frames(2);
    }

    /** Boots and opens the main menu at its item list. */
    static void menu() throws Exception {
        start();
        toScene(3, 100);
        GameLoop.changeScene(5, true, false);
        toScene(5, 100);
        GameScreen2.tapPending = true;
        frames(2);
    }
}
