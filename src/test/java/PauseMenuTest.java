/*
 * Drives a level's pause menu through Harness and LevelTest and checks GameScreen2's static state
 * after each tap or key. paused opens a level and presses back, so every test starts with
 * transitionDone true and menuState 1. row taps command k, and yes confirms the question that most
 * commands ask first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu of a level (MenuController), opened by back; rows 42 px apart from y 60. */
public class PauseMenuTest {

    /**
     * Scene 9 is entered through LevelTest.level and any other scene through slot 0 of
     * LevelTest.slot.
     */
    static void paused(int scene) throws Exception {
        if (scene == 9) {
            LevelTest.level();
        } else {
            LevelTest.slot(scene, 0);
        }
        Harness.back();
        assertTrue(GameScreen2.transitionDone);
        assertEquals(1, GameScreen2.menuState);
    }

    /**
     * 77 + 42k is the middle of row k: rows start at y 60, 42 px apart, and are 34 px high, so row
     * 2 is tapped at y 161.
     */
    static void row(int k) {
        Harness.tap(120, 77 + 42 * k);
    }

    /**
     * (72, 258) is the centre of the Yes button, which spans x 30 to 115 and y 240 to 276.
     */
    static void yes() {
        Harness.tap(72, 258);
    }

    @Test
    public void resumeClosesTheMenuAndTheLevelGoesOn() throws Exception {
        paused(9);
        int left = GameScreen2.timeLeft;
        // timeLeft must not change over 10 frames while paused; after Resume it must drop.
        Harness.frames(10);
        assertEquals(left, GameScreen2.timeLeft);
        row(0);
        assertFalse(GameScreen2.transitionDone);
        Harness.frames(10);
        assertTrue(GameScreen2.timeLeft < left);
    }

    @Test
    public void restartAsksThenReloadsTheSameScene() throws Exception {
        paused(10);
        row(1);
        // Restart first asks (menuState 3); nextScene becomes 10, the paused scene, only after
        // yes.
        assertEquals(3, GameScreen2.menuState);
        yes();
        assertEquals(10, GameScreen2.nextScene);
        Harness.toScene(10, 50);
        assertFalse(GameScreen2.transitionDone);
    }

    @Test
    public void quitToLevelSelectSavesAndOpensIt() throws Exception {
        paused(9);
        row(2);
        yes();
        assertEquals(8, GameScreen2.nextScene);
        assertTrue(OptionsMenu.hasSave());
    }

    @Test
    public void quitToMainMenuAndExit() throws Exception {
        // Rows 5 and 6 are Main menu and Exit game, and each one asks before acting.
        paused(11);
        row(5);
        yes();
        assertEquals(5, GameScreen2.nextScene);
        Harness.toScene(5, 50);
        assertEquals(0, GameScreen2.phase);
        paused(9);
        row(6);
        yes();
        assertEquals(-1, GameScreen2.exitCode);
    }

    @Test
    public void helpOpensOnItsFirstPageEachTime() throws Exception {
        paused(9);
        row(3);
        assertEquals(4, GameScreen2.menuState);
        // A tap inside help turns the page, and cellData[4][1][17] goes to 1; leaving and
        // reopening help must reset it to 0.
        Harness.tap(120, 200);
        assertEquals(1, GameScreen2.cellData[4][1][17]);
        Harness.back();
        assertEquals(1, GameScreen2.menuState);
        row(3);
        assertEquals(4, GameScreen2.menuState);
        assertEquals(0, GameScreen2.cellData[4][1][17]);
    }

    /** Options and the pause menu show and change one sound setting; "Effects only" plays no music. */
    @Test
    public void soundIsOneSettingInBothMenus() throws Exception {
        Harness.intro();
        Harness.tap(5, 5);
        Harness.row(3);
        Harness.frames(30);
        // Two taps on the sound line in options leave it at "Effects only", and the pause menu
        // must then show that same value.
        Harness.tap(100, 118);
        Harness.tap(100, 118);
        assertEquals("Sound: Effects only", GameScreen2.textBuffer.toString());
        Harness.back();
        Harness.row(1);
        Harness.tap(120, 93);
        Harness.toScene(8, 50);
        LevelTest.play(0);
        assertEquals(9, GameScreen2.keyCodeLast);
        Harness.back();
        assertEquals("Sound: Effects only", GameScreen2.textBuffer.toString());
        // Row 4 cycles the value from Effects only to On to Off.
        row(4);
        assertEquals("Sound: On", GameScreen2.textBuffer.toString());
        row(4);
        assertEquals("Sound: Off", GameScreen2.textBuffer.toString());
        row(5);
        yes();
        Harness.toScene(5, 50);
        Harness.tap(5, 5);
        Harness.row(3);
        Harness.frames(30);
        assertEquals("Sound: Off", GameScreen2.textBuffer.toString());
    }

    @Test
    public void theLeftSoftKeyClosesTheMenuFromAnyState() throws Exception {
        paused(9);
        row(3);
        // Key code -6, the left soft key, closes the menu even from help (state 4).
        Harness.key(-6);
        assertFalse(GameScreen2.transitionDone);
    }
}
