/**
 * Runs the game in this JVM without its frame thread: MicroEmulator's lcdui and an in-memory
 * record store, the engine set up by init(), and frames driven by the test.
 */
final class Harness {
    static long now;

    static void start() throws Exception {
        MeTestSupport.installDevice(240, 400);
        MeTestSupport.installMemoryRms();
        restart();
    }

    /** Starts the game again; the record stores stay as they are. */
    static void restart() throws Exception {
        GloftWWNW midlet = new GloftWWNW();
        org.microemu.MIDletBridge.setCurrentMIDlet(midlet);
        GameScreen2.paused = true;
        GameScreen2.switchReady = false;
        GameScreen2.flagB2 = true;
        GameScreen2.nextFlag = 0;
        GameScreen2.exitCode = 0;
        DialogManager.dismissDialog();
        GameScreen2 engine = new GameScreen2(midlet, null);
        java.lang.reflect.Field f = GloftWWNW.class.getDeclaredField("engine");
        f.setAccessible(true);
        f.set(null, engine);
        engine.init();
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

    /** Boots and opens the main menu at its intro. */
    static void intro() throws Exception {
        start();
        toMenu();
    }

    static void toMenu() {
        toScene(3, 100);
        GameLoop.changeScene(5, true, false);
        toScene(5, 100);
    }

    /** Boots and opens the main menu at its item list; music is off, so keyCodeLast is the last effect. */
    static void menu() throws Exception {
        intro();
        GameScreen2.soundOn = false;
        GameScreen2.musicOn = true;
        GameScreen2.tapPending = true;
        frames(2);
    }

    /** Main-menu item k (0 Play ... 6 Exit) and option rows share rows 44 px apart from y 100. */
    static void row(int k) {
        tap(120, 118 + 44 * k);
    }
}
