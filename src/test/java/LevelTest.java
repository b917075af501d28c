/*
 * Plays levels through Harness as a player would. A level starts either from the level select
 * reached through StageTest, or straight from a mode slot by setting the slot fields and changing
 * scene. catchOne waits frame by frame for a risen unit, drags the map until that unit is well on
 * screen and taps it. win repeats catchOne until gameState leaves 1. The checks cover catching,
 * misses, scrolling, the sprite queue's cap, time-out results, each difficulty's settings,
 * unlocks, and which progress a mode slot raises.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** A level (scenes 9, 10, 11) as the engine runs it: units rise by its rule, taps catch them, time runs out. */
public class LevelTest {

    /** Level i of the open level select (0 Easy, 1 Normal, 2 Hard), tapped, loaded and under way. */
    static void play(int i) {
        // Level buttons lie 56 px apart from y 85. The 30 frames after scene 9 is current let the
        // level get under way before anything is tapped.
        Harness.tap(120, 85 + 56 * i);
        Harness.toScene(9, 50);
        Harness.frames(30);
    }

    /** Level 1 of stage 1, reached from the main menu as a player taps it. */
    static void level() throws Exception {
        StageTest.levelSelect();
        play(0);
    }

    /** A mode's level started from its slot in the main menu, as the mode list sets it up. */
    static void slot(int scene, int w) throws Exception {
        Harness.menu();
        // Sets the slot fields directly and then changes scene, so the menu's own slot list is not
        // used. savedW is set one above stateW.
        GameScreen2.playingModeSlot = true;
        GameScreen2.stateW = w;
        GameScreen2.savedW = w + 1;
        GameLoop.changeScene(scene, true, true);
        Harness.toScene(scene, 50);
        Harness.frames(30);
    }

    /** Waits for a unit to rise, drags it into view and taps it; its index. */
    static int catchOne() {
        for (int i = 0; i < 3000; i++) {
            for (int k = 0; k < GameScreen2.units.length; k++) {
                Region u = GameScreen2.units[k];
                // Only units in state 2 whose attrs[0] is over 400 are taken. The centre of the
                // unit's bounds decides whether to drag or tap.
                if (u.state == 2 && u.attrs[0] > 400) {
                    int[] b = u.getBounds();
                    int x = (b[0] + b[2]) / 2;
                    int y = (b[1] + b[3]) / 2;
                    // A centre outside x 20 to 220 and y 40 to 340 pulls the map toward (120,
                    // 200), at most 100 px across and 150 px down per drag. For example, a centre
                    // x of 300 gives dx = max(-100, 120 - 300) = -100, so a far unit needs several
                    // drags.
                    if (x < 20 || x > 220 || y < 40 || y > 340) {
                        Harness.drag(Math.max(-100, Math.min(100, 120 - x)), Math.max(-150, Math.min(150, 200 - y)));
                    } else {
                        Harness.tap(x, y);
                        return k;
                    }
                }
            }
            Harness.frames(1);
        }
        // If no unit can be caught within 3000 frames, the test fails.
        fail("no unit rose");
        return -1;
    }

    static void win() {
        // gameState 1 is a running level. A win ends in 7, while the time-out check ends in 6.
        while (GameScreen2.gameState == 1) {
            catchOne();
        }
        assertEquals(7, GameScreen2.gameState);
    }

    /** The results are tapped away; the level select has shown its reveals. */
    static void backToLevelSelect() {
        Harness.tap(120, 200);
        Harness.toScene(8, 50);
        // The 150 frames let the level select finish its reveals before the next level is played.
        Harness.frames(150);
    }

    @Test
    public void aTapCatchesARisenUnitThereAndItNeverComesBack() throws Exception {
        level();
        assertEquals(1, GameScreen2.gameState);
        int k = catchOne();
        assertEquals(1, GameScreen2.caughtCount);
        assertEquals(4, GameScreen2.units[k].state);
        // The touch effect is placed at the point that was tapped.
        assertEquals(GameScreen2.touchX, GameScreen2.touchEffect.x);
        assertEquals(GameScreen2.touchY, GameScreen2.touchEffect.y);
        // Within 40 frames the caught unit drops from state 4 to 0, and canSelectUnit refuses it
        // after that.
        Harness.frames(40);
        assertEquals(0, GameScreen2.units[k].state);
        assertFalse(GameLogic.canSelectUnit(k, false));
    }

    @Test
    public void aTapOnNothingIsAMiss() throws Exception {
        level();
        // The point (230, 300) hits no unit, so nothing is caught and keyCodeLast ends at 16.
        Harness.tap(230, 300);
        assertEquals(0, GameScreen2.caughtCount);
        assertEquals(16, GameScreen2.keyCodeLast);
    }

    @Test
    public void draggingScrollsTheMapATapDoesNot() throws Exception {
        level();
        // A drag of (-40, -100) moves the camera by (40, 100), which takes unit 0's screen x from
        // 60 to 20. Because it was a drag, keyCodeLast is not 16.
        Harness.drag(-40, -100);
        assertEquals(40, Cursor.camX);
        assertEquals(100, Cursor.camY);
        assertEquals(60 - 40, GameScreen2.units[0].x);
        assertNotEquals(16, GameScreen2.keyCodeLast);
    }

    @Test
    public void aFullSpriteQueueRepaintsEveryLayerInsteadOfOverflowing() throws Exception {
        level();
        Region shown = new Region(GameScreen2.units[0].spriteIndex, 0, 0);
        shown.frame = 0;
        // 60 additions leave spriteCount capped at 50, and repaintSprites empties the queue.
        for (int i = 0; i < 60; i++) {
            MenuController.addSprite(shown);
        }
        assertEquals(50, GameScreen2.spriteCount);
        MenuController.repaintSprites();
        assertEquals(0, GameScreen2.spriteCount);
    }

    @Test
    public void timeOutShowsResultsWithAStarForHalfTheTarget() throws Exception {
        level();
        catchOne();
        catchOne();
        // After two catches, 300 frames of 200 ms (60 s) run the clock out. The two catches earn
        // the single star in starCounts[0][0], level 1 is marked done and a save exists.
        Harness.frames(300, 200);
        assertEquals(6, GameScreen2.gameState);
        assertEquals(1, GameScreen2.starCounts[0][0]);
        assertTrue(GameScreen2.levelGrid[0][0]);
        assertTrue(OptionsMenu.hasSave());
        Harness.tap(120, 200);
        Harness.toScene(8, 50);
        assertEquals(8, GameScreen2.currentScene);
    }

    @Test
    public void eachDifficultyPlaysItsTargetAndTime() throws Exception {
        Harness.menu();
        // With stageStars[0] at 2 and the save set up, list row 1 and the tap at y 93 reach the
        // level select, scene 8.
        GameScreen2.stageStars[0] = 2;
        OptionsMenu.setOption(0);
        Harness.row(1);
        Harness.tap(120, 93);
        Harness.toScene(8, 50);
        play(0);
        // Easy plays selection 11 with 3 to catch in 60000 ms. Hard, asserted below, plays
        // selection 13 with 5 in 30000 ms.
        assertEquals(11, GameScreen2.selection);
        assertEquals(3, GameScreen2.targetCount);
        assertEquals(60000, GameScreen2.timeLimit);
        // Back opens the pause menu, and its row 2 answered yes returns to the level select.
        Harness.back();
        PauseMenuTest.row(2);
        PauseMenuTest.yes();
        Harness.toScene(8, 50);
        play(2);
        assertEquals(13, GameScreen2.selection);
        assertEquals(5, GameScreen2.targetCount);
        assertEquals(30000, GameScreen2.timeLimit);
    }

    @Test
    public void level1OpensLevels2And3OnlyLevel2Opens4And5() throws Exception {
        level();
        win();
        // Winning level 1 gives three stars and raises stage 0 to 2. Winning level 1 again keeps
        // it at 2, while winning level 2 raises it to 4.
        assertEquals(3, GameScreen2.targetStars[0][0]);
        assertEquals(2, GameScreen2.stageStars[0]);
        backToLevelSelect();
        play(0);
        win();
        assertEquals(2, GameScreen2.stageStars[0]);
        backToLevelSelect();
        play(1);
        win();
        assertEquals(4, GameScreen2.stageStars[0]);
    }

    @Test
    public void aWinInALockedStageLeavesItLocked() throws Exception {
        Harness.menu();
        // Stage 3 and the selection are set directly through setSelection rather than opened from
        // the select.
        GameScreen2.currentStage = 3;
        GameScreen2.selectedIndex = 0;
        MenuController.setSelection(3, 11);
        Harness.toScene(9, 50);
        Harness.frames(30);
        win();
        // stageStars for stage 3 stays below 0 even after the win.
        assertTrue(GameScreen2.stageStars[3] < 0);
    }

    @Test
    public void aModeSlotFromTheMenuRaisesOnlyThatModesProgress() throws Exception {
        slot(11, 5);
        GameScreen2.selectedIndex = 0; // as a level played from the level select leaves it
        win();
        // The slot win opens mode 3 and sets its progress to 1 and done. It writes no stars and
        // does not mark level 1; only the later win from the level select marks it.
        assertTrue(GameScreen2.modeOpen[3]);
        assertEquals(1, GameScreen2.progress[3]);
        assertTrue(GameScreen2.progressDone[3]);
        assertArrayEquals(new int[5], GameScreen2.starCounts[0]);
        assertFalse(GameScreen2.levelGrid[0][0]);
        backToLevelSelect();
        play(0);
        win();
        assertTrue(GameScreen2.levelGrid[0][0]);
    }

    @Test
    public void eachSlotPlaysItsOwnPictureAndScene10ItsMusic() throws Exception {
        slot(10, 1);
        // Slot 1 loads map 1 and puts unit 0 at cellData[6][16][2].
        assertEquals(1, GameScreen2.loadedMap);
        assertEquals(GameScreen2.cellData[6][16][2], GameScreen2.unitMapX[0]);
        Harness.intro();
        GameScreen2.playingModeSlot = true;
        GameScreen2.stateW = 2;
        GameLoop.changeScene(10, true, true);
        Harness.toScene(10, 50);
        assertEquals(2, GameScreen2.loadedMap);
        // Slot 2 in scene 10 loads map 2, and keyCodeLast ends at 15.
        assertEquals(15, GameScreen2.keyCodeLast);
    }
}
