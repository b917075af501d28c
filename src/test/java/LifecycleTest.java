/*
 * Runs the headless host with its own threads rather than Harness frames, so the checks sleep and
 * then read static fields the threads share. Pausing freezes clockMs and resuming moves it on.
 * destroyApp ends the loop and worker threads and leaves no player and no stop request. A second
 * start then reaches the main menu without an uncaught failure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The MIDlet's life in MicroEmulator's headless host: pause, resume, exit and a second start. */
public class LifecycleTest {

    @Test
    public void pauseResumeExitClosesTheSoundAndASecondStartPlays() throws Exception {
        BootTest.start();
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        access.pauseApp();
        Thread.sleep(200);
        int paused = GameScreen2.clockMs;
        Thread.sleep(300);
        assertEquals(paused, GameScreen2.clockMs);
        // Command 9 queued while paused leaves Assets.requested at -1.
        GameScreen2.queueCommand(9, 1);
        Thread.sleep(300);
        assertEquals(-1, Assets.requested);
        access.startApp();
        Thread.sleep(300);
        assertTrue(GameScreen2.clockMs > paused);

        Thread worker = GloftWWNW.thread;
        // Command 4 is queued just before destroyApp, and both threads are joined before the sound
        // state is read.
        GameScreen2.queueCommand(4, 1);
        access.destroyApp(true);
        GameScreen2.loop.join(3000);
        worker.join(3000);
        assertFalse(GameScreen2.loop.isAlive());
        assertFalse(Assets.stopRequested);
        assertNull(Assets.player);

        BootTest.start();
        BootTest.toMainMenu();
        assertNull(BootTest.failure);
    }
}
