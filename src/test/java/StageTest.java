import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage select (scene 7) and level select (scene 8). */
public class StageTest {

    static void stageSelect() throws Exception {
        Harness.menu();
        GameLoop.changeScene(7, false, false);
        Harness.frames(2);
    }

    static void levelSelect(int stage) throws Exception {
        stageSelect();
        GameScreen2.currentStage = stage;
        GameLoop.changeScene(8, true, true);
        Harness.toScene(8, 50);
    }

    @Test
    public void anUnlockedStageOpensItsLevelsALockedOneIsRefused() throws Exception {
        stageSelect();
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
    public void aNewlyUnlockedStagePlaysItsCursorOnce() throws Exception {
        Harness.menu();
        GameScreen2.stageStars[1] = 0;
        GameLoop.changeScene(7, false, false);
        Harness.frames(1);
        assertEquals(1, GameScreen2.cursorIndex);
        Harness.frames(30);
        assertEquals(-1, GameScreen2.cursorIndex);
        GameLoop.changeScene(7, false, false);
        Harness.frames(1);
        assertEquals(-1, GameScreen2.cursorIndex);
    }

    @Test
    public void anUnlockedLevelStartsItsActionALockedOneNothing() throws Exception {
        levelSelect(0);
        Harness.tap(120, 141);
        assertEquals(8, GameScreen2.currentScene);
        assertFalse(GameScreen2.switchReady);
        assertTrue(GameScreen2.inputLocked);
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
        MenuController.unlockLevels(true);
        GameLoop.changeScene(8, true, true);
        Harness.toScene(8, 50);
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
        for (int l = 0; l < 4; l++) {
            GameScreen2.targetStars[0][l] = 3;
            GameScreen2.starsEarned[0][l] = 3;
        }
        GameScreen2.starsEarned[0][3] = 0;
        GameScreen2.currentStage = 0;
        GameLoop.changeScene(8, true, true);
        Harness.toScene(8, 50);
        Harness.frames(20);
        assertEquals(3, GameScreen2.subState);
        Harness.tap(120, 318);
        assertEquals(0, GameScreen2.subState);
    }

    @Test
    public void exitAsksAndGoesToTheMainMenuOrStays() throws Exception {
        levelSelect(0);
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
        levelSelect(0);
        Harness.tap(50, 365);
        assertEquals(7, GameScreen2.currentScene);
    }
}
