import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless host and plays it as a new player would. */
public class BootTest {
    static Throwable failure;

    static void tap(int x, int y) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
        Thread.sleep(300);
    }

    static void waitForScene(int scene, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (GameScreen2.currentScene != scene && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(scene, GameScreen2.currentScene);
    }

    /** Starts the MIDlet headless and waits for its first screen. */
    static void start() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failure = e);
        Thread last = GameScreen2.loop;
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "400",
            "--rms", "memory", "GloftWWNW"});
        for (int i = 0; i < 300 && GameScreen2.loop == last; i++) {
            Thread.sleep(50);
        }
        waitForScene(3, 15000);
    }

    @Test
    public void bootReachesTheMainMenu() throws Exception {
        start();
        toMainMenu();
        assertNull(failure);
    }

    /** Taps through the first screen, its title and question to the main menu's list. */
    static void toMainMenu() throws Exception {
        for (int i = 0; i < 20 && GameScreen2.phase == 0; i++) {
            tap(120, 250);
        }
        tap(120, 320);
        Thread.sleep(500);
        assertEquals(2, GameScreen2.phase);
        tap(70, 258);
        waitForScene(5, 10000);
        Thread.sleep(500);
        tap(120, 250);
        Thread.sleep(300);
        assertEquals(1, GameScreen2.phase);
        assertEquals(7, GameScreen2.itemCount);
    }
}
