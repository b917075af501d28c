/*
 * Drives the game's first screen with Harness frames and taps, and checks its texts, its phase
 * changes and the one-byte record that keeps the player's answer across a start. Each test begins
 * on a new in-memory store through Harness.start, so a record exists only after a test saves one.
 * The answer test also relies on Harness.restart keeping that store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first screen (scene 3, GameCore.runStateFrame) and its one-byte record. */
public class FirstScreenTest {

    /**
     * Runs up to 100 frames of 200 ms until scene 3 is current. Phase 0 is the paging texts that
     * come before the title.
     */
    static void firstScreen() {
        Harness.toScene(3, 100);
        assertEquals(0, GameScreen2.phase);
    }

    @Test
    public void tapsPageTheTextsUpToTheTitle() throws Exception {
        Harness.start();
        firstScreen();
        assertEquals(2116, GameScreen2.textId);
        for (int i = 0; i < 20 && GameScreen2.phase == 0; i++) {
            Harness.tap(120, 250);
        }
        assertEquals(2119, GameScreen2.textId);
        assertEquals(1, GameScreen2.phase);
        assertEquals("Version 1.0.0", GameScreen2.titleText);
    }

    @Test
    public void skipJumpsToTheTitle() throws Exception {
        Harness.start();
        firstScreen();
        // The point (190, 368), near the bottom right, jumps straight to phase 1 without paging,
        // so textId keeps its first value.
        Harness.tap(190, 368);
        assertEquals(2116, GameScreen2.textId);
        assertEquals(1, GameScreen2.phase);
    }

    @Test
    public void theAnswerIsSavedAndNotAskedOnTheNextStart() throws Exception {
        Harness.start();
        firstScreen();
        Harness.tap(190, 368);
        // After the title, a tap at (120, 320) leads to the question (phase 2). The tap at (167,
        // 258) answers it, which sets flagsSet and writes 1 into the record's single byte.
        Harness.tap(120, 320);
        assertEquals(2, GameScreen2.phase);
        Harness.tap(167, 258);
        assertTrue(GameScreen2.flagsSet);
        assertTrue(GameCore.loadRecord());
        assertEquals(1, GameScreen2.recordData[0]);
        Harness.toScene(5, 50);

        // The store survives the restart, so the same taps now go on to the main menu (scene 5)
        // without asking again.
        Harness.restart();
        firstScreen();
        Harness.tap(190, 368);
        Harness.tap(120, 320);
        assertEquals(5, GameScreen2.nextScene);
    }

    @Test
    public void aNewStoreHasNoRecordUntilOneIsSaved() throws Exception {
        Harness.start();
        // A fresh store has no record, and saving with flagsSet false writes 0.
        assertEquals(false, GameCore.loadRecord());
        GameScreen2.flagsSet = false;
        GameCore.saveFlags();
        GameCore.saveRecord();
        assertTrue(GameCore.loadRecord());
        assertEquals(0, GameScreen2.recordData[0]);
    }
}
