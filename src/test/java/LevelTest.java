import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A level (scenes 9, 10, 11): units to catch, the time limit, the results and the progress. */
public class LevelTest {

    static void level(int scene) throws Exception {
        Harness.menu();
        enter(scene);
    }

    static void enter(int scene) {
        GameScreen2.currentStage = 0;
        GameScreen2.selectedIndex = 0;
        GameLoop.changeScene(scene, true, true);
        Harness.toScene(scene, 50);
        Harness.frames(30);
    }

    /** Scrolls to unit k, shows it and taps it once it can be caught. */
    static void catchUnit(int k) {
        GameScreen2.dragY = Cursor.camY + 200 - GameScreen2.tmpB[k];
        Harness.frames(1);
        Region u = GameScreen2.units[k];
        u.state = 5;
        u.attrs[1] = 0;
        for (int i = 0; i < 50 && u.state != 2; i++) {
            Harness.frames(1);
        }
        int[] b = u.getBounds();
        Harness.tap((b[0] + b[2]) / 2, (b[1] + b[3]) / 2);
    }

    @Test
    public void theLoaderBringsTheMapUnitsAndTime() throws Exception {
        level(9);
        assertEquals(1, GameScreen2.layerCount);
        assertEquals(480, GameScreen2.mapWidth);
        assertEquals(6, GameScreen2.units.length);
        assertEquals(60000, GameScreen2.timeLimit);
        assertTrue(GameScreen2.timeLeft < 60000);
    }

    @Test
    public void tappingAShownUnitCatchesIt() throws Exception {
        level(9);
        catchUnit(1);
        assertEquals(1, GameScreen2.curValue);
        assertEquals(4, GameScreen2.units[1].state);
        Harness.frames(40);
        assertEquals(0, GameScreen2.units[1].state);
        assertTrue(!GameLogic.canSelectUnit(1, false));
    }

    @Test
    public void aTapOnNothingIsAMiss() throws Exception {
        level(9);
        Harness.tap(230, 300);
        assertEquals(0, GameScreen2.curValue);
        assertEquals(16, GameScreen2.keyCodeLast);
    }

    @Test
    public void draggingScrollsTheMap() throws Exception {
        level(9);
        GameScreen2.dragX = -40;
        GameScreen2.dragY = -100;
        Harness.frames(1);
        assertEquals(40, Cursor.camX);
        assertEquals(100, Cursor.camY);
        assertEquals(60 - 40, GameScreen2.units[0].x);
    }

    @Test
    public void timeOutShowsResultsAndATapReturnsWithTheStars() throws Exception {
        level(9);
        for (int k = 0; k < 3; k++) {
            catchUnit(k);
        }
        GameScreen2.timeLeft = 1;
        Harness.frames(1);
        assertEquals(6, GameScreen2.gameState);
        assertEquals(1, GameScreen2.starCounts[0][0]);
        assertTrue(GameScreen2.levelGrid[0][0]);
        assertTrue(MenuController.isUnlocked(2));
        assertTrue(OptionsMenu.isOpen());
        Harness.tap(120, 200);
        Harness.toScene(8, 50);
        assertEquals(8, GameScreen2.currentScene);
    }

    @Test
    public void findingAllQuicklyGivesThreeStars() throws Exception {
        level(9);
        for (int k = 0; k < 5; k++) {
            catchUnit(k);
        }
        assertEquals(7, GameScreen2.gameState);
        assertEquals(3, GameScreen2.targetStars[0][0]);
    }

    @Test
    public void aModeWinOpensTheModeAndItsNextSlot() throws Exception {
        Harness.menu();
        GameScreen2.flagA = true;
        GameScreen2.savedW = 1;
        enter(11);
        for (int k = 0; k < 5; k++) {
            catchUnit(k);
        }
        assertEquals(7, GameScreen2.sceneElevenState);
        assertTrue(GameScreen2.blocked[3]);
        assertEquals(1, GameScreen2.progress[3]);
        assertTrue(GameScreen2.progressDone[3]);
    }
}
