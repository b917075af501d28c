/*
 * Tests stage select (scene 7) and level select (scene 8) by tapping screen points and checking
 * GameScreen2's statics. stageSelect enters from the main menu's row 1, and levelSelect then taps
 * the first stage slot. reenterLevelSelect switches straight to scene 8 through
 * GameLoop.changeScene, so values a test has written into the star and flag tables take effect on
 * entry. pixel reads the rendered screen to check what a tap draws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage select (scene 7) and level select (scene 8), reached from the main menu's Adventure item. */
public class StageTest {

    static void stageSelect() throws Exception {
        Harness.menu();
        Harness.row(1);
        Harness.frames(2);
    }

    /** The level select of stage 1. */
    static void levelSelect() throws Exception {
        stageSelect();
        // (120, 93) is the middle of stage slot 0, which spans y 70 to 116.
        Harness.tap(120, 93);
        Harness.toScene(8, 50);
    }

    /** The level select of stage 1 entered again, with the progress the test has set. */
    static void reenterLevelSelect() {
        GameScreen2.currentStage = 0;
        GameLoop.changeScene(8, true, true);
        Harness.toScene(8, 50);
    }

    /** The colour of the screen at (x, y). */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        GameScreen2.screenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Only one pixel is read; the mask drops alpha, so the comparison is on RGB alone.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void anUnlockedStageOpensItsLevelsALockedOneIsRefused() throws Exception {
        stageSelect();
        assertEquals(7, GameScreen2.currentScene);
        // y 150 lies in slot 1 (y 126 to 172), which is still locked: the scene stays 7 and
        // keyCodeLast is 16.
        Harness.tap(120, 150);
        assertEquals(7, GameScreen2.currentScene);
        assertEquals(16, GameScreen2.keyCodeLast);
        Harness.tap(120, 93);
        assertEquals(0, GameScreen2.currentStage);
        Harness.toScene(8, 50);
        assertEquals(8, GameScreen2.currentScene);
    }

    @Test
    public void backLeavesForTheMainMenu() throws Exception {
        stageSelect();
        Harness.back();
        assertEquals(5, GameScreen2.currentScene);
    }

    @Test
    public void aStageJustOpenedIsRevealedOnceThroughTheMainMenu() throws Exception {
        Harness.menu();
        // A stageStars[1] of 0 marks stage 2 as just opened. cursorIndex 1 shows its reveal, and
        // after 30 frames it drops to -1 and stays there on the next visit.
        GameScreen2.stageStars[1] = 0;
        OptionsMenu.setOption(0);
        GameLoop.changeScene(5, false, false);
        Harness.frames(1);
        Harness.row(1);
        Harness.frames(1);
        assertEquals(1, GameScreen2.cursorIndex);
        Harness.frames(30);
        assertEquals(-1, GameScreen2.cursorIndex);
        Harness.back();
        Harness.row(1);
        Harness.frames(1);
        assertEquals(-1, GameScreen2.cursorIndex);
    }

    @Test
    public void anUnlockedLevelStartsItsActionALockedOneShowsTheCursor() throws Exception {
        levelSelect();
        // The colour under the locked row 1 is read before the tap; the cursor drawn at that
        // level's centre must change it.
        int under = pixel(120, 141);
        Harness.tap(120, 141);
        assertEquals(8, GameScreen2.currentScene);
        assertFalse(GameScreen2.switchReady);
        assertTrue(GameScreen2.inputLocked);
        assertEquals(1, GameScreen2.cursorIndex);
        int[] c = LevelManager.getCenterOf(8, GameScreen2.cellIds[1], false);
        assertTrue(pixel(c[0], c[1]) != under);
        // Row 0 (y 62 to 112) needs two taps: the first leaves selection at -1, and the second
        // picks action 11 and heads for scene 9.
        Harness.tap(120, 85);
        assertEquals(-1, GameScreen2.selection);
        Harness.tap(120, 85);
        assertEquals(11, GameScreen2.selection);
        assertEquals(9, GameScreen2.nextScene);
    }

    @Test
    public void earnedStarsAreRevealedAndUnlockedLevelsRestored() throws Exception {
        Harness.menu();
        GameScreen2.currentStage = 0;
        GameScreen2.targetStars[0][0] = 3;
        GameScreen2.starCounts[0][0] = 3;
        // Three of three stars on level 0 are copied into starsEarned by the reveal (subState 2).
        // subState 1 follows, then 0, by which point level 2 counts as unlocked.
        MenuController.unlockLevels(true);
        reenterLevelSelect();
        assertEquals(2, GameScreen2.subState);
        Harness.frames(20);
        assertEquals(3, GameScreen2.starsEarned[0][0]);
        assertEquals(1, GameScreen2.subState);
        Harness.frames(60);
        assertEquals(0, GameScreen2.subState);
        assertFalse(GameScreen2.stageFlags[0][1] || GameScreen2.stageFlags[0][2]);
        assertTrue(MenuController.isUnlocked(2));
    }

    @Test
    public void aStageWithTwelveStarsShowsItsCompletion() throws Exception {
        Harness.menu();
        // All four levels target 3 stars, and three of them are already earned. Level 3's 3 stars
        // are still to be revealed, which makes the twelve of a full stage and leads to subState
        // 3.
        for (int l = 0; l < 4; l++) {
            GameScreen2.targetStars[0][l] = 3;
            GameScreen2.starsEarned[0][l] = 3;
        }
        GameScreen2.starsEarned[0][3] = 0;
        reenterLevelSelect();
        Harness.frames(20);
        assertEquals(3, GameScreen2.subState);
        Harness.tap(120, 318);
        assertEquals(0, GameScreen2.subState);
    }

    @Test
    public void aPendingBonusIsOfferedUntilDeclined() throws Exception {
        Harness.menu();
        GameScreen2.bonusPending = true;
        reenterLevelSelect();
        Harness.frames(5);
        assertEquals(4, GameScreen2.subState);
        // (167, 318) is the centre of the No button at x 125, y 300, 85 x 36; declining clears
        // bonusPending.
        Harness.tap(167, 318);
        assertEquals(0, GameScreen2.subState);
        assertFalse(GameScreen2.bonusPending);
    }

    @Test
    public void exitAsksAndGoesToTheMainMenuOrStays() throws Exception {
        levelSelect();
        // (190, 365) is the centre of the Exit button at x 150, y 350; the question (subState 5)
        // is answered no at (167, 258) and yes at (72, 258).
        Harness.tap(190, 365);
        assertEquals(5, GameScreen2.subState);
        Harness.tap(167, 258);
        assertEquals(0, GameScreen2.subState);
        Harness.tap(190, 365);
        Harness.tap(72, 258);
        assertEquals(5, GameScreen2.currentScene);
    }

    @Test
    public void backLeavesForTheStageSelect() throws Exception {
        levelSelect();
        // (50, 365) is the centre of the Back button at x 10, y 350, 80 x 30.
        Harness.tap(50, 365);
        assertEquals(7, GameScreen2.currentScene);
    }
}
