import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Runs the game in this JVM as MicroEmulator hosts it: its lcdui and an in-memory record store,
 * the MIDlet started by startApp and then paused by pauseApp, so that the test runs its frames,
 * and input through the Canvas's own pointer and key methods.
 */
final class Harness {
    static long now;
    static MIDletAccess access;

    /** Starts the game on a new record store. */
    static void start() throws Exception {
        stop();
        MeTestSupport.installDevice(240, 400);
        MeTestSupport.installMemoryRms();
        launch();
    }

    /** Ends the game and starts it again; the record stores stay as they are. */
    static void restart() throws Exception {
        stop();
        launch();
    }

    static void stop() throws Exception {
        if (access != null) {
            access.destroyApp(true);
            GameScreen2.loop.join(5000);
        }
    }

    static void launch() throws Exception {
        access = MIDletBridge.getMIDletAccess(new GloftWWNW());
        access.startApp();
        access.pauseApp();
        Thread.sleep(100);
        now = GameScreen2.lastTime;
    }

    static void frames(int n, int ms) {
        for (int i = 0; i < n; i++) {
            GameScreen2.frame(now += ms);
        }
    }

    static void frames(int n) {
        frames(n, GameScreen2.FRAME_MS);
    }

    /** A tap (the pointer down and up at x, y), then the frames that play its press animation. */
    static void tap(int x, int y) {
        GameScreen2.instance.pointerPressed(x, y);
        GameScreen2.instance.pointerReleased(x, y);
        frames(10);
    }

    /** The pointer goes down mid-screen, moves by (dx, dy) and is lifted; then one frame. */
    static void drag(int dx, int dy) {
        GameScreen2.instance.pointerPressed(120, 200);
        GameScreen2.instance.pointerDragged(120 + dx, 200 + dy);
        GameScreen2.instance.pointerReleased(120 + dx, 200 + dy);
        frames(1);
    }

    static void key(int code) {
        GameScreen2.instance.keyPressed(code);
        frames(10);
    }

    /** The right soft key. */
    static void back() {
        key(-7);
    }

    /** Runs frames until scene is current (at most n). */
    static void toScene(int scene, int n) {
        for (int i = 0; i < n && GameScreen2.currentScene != scene; i++) {
            frames(1, 200);
        }
        frames(2);
    }

    /** Starts the game and opens the main menu at its intro. */
    static void intro() throws Exception {
        start();
        toMenu();
    }

    static void toMenu() {
        toScene(3, 100);
        GameLoop.changeScene(5, true, false);
        toScene(5, 100);
    }

    /** Starts the game and opens the main menu at its item list, sound on "Effects only": keyCodeLast is the last effect. */
    static void menu() throws Exception {
        intro();
        GameScreen2.soundOn = false;
        GameScreen2.musicOn = true;
        tap(5, 5);
    }

    /** Main-menu item k (0 Play ... 6 Exit) and option rows share rows 44 px apart from y 100. */
    static void row(int k) {
        tap(120, 118 + 44 * k);
    }
}
