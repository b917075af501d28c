/*
 * Plays the main menu with Harness taps and frames and reads GameScreen2's fields to check each
 * phase. The phases are the intro slide (0), the item list (1), the mode list (2) and its slots
 * (7), options (3), help (4), about (5) and the exit question (6). keyCodeLast 16 marks a refused
 * tap. Progress is faked by setting levelGrid or modeOpen, then setOption(0) and changeScene(5,
 * false, false) rebuild the list from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu (scene 5, GameLoop.updateGame), played by taps as the engine drives it. */
public class MenuTest {

    @Test
    public void introSlidesItsRowsInAndATapSkipsIt() throws Exception {
        Harness.intro();
        assertEquals(0, GameScreen2.phase);
        Harness.frames(3);
        // Field 2 of cell 2 in table 4 starts beyond its base value and shrinks toward it frame by
        // frame. The tap at (5, 5) ends the intro and puts the field at its base.
        int x = GameScreen2.cellData[4][2][2];
        assertTrue(x > GameScreen2.baseTiles[4][2][2]);
        Harness.frames(3);
        assertTrue(GameScreen2.cellData[4][2][2] < x);
        Harness.tap(5, 5);
        assertEquals(1, GameScreen2.phase);
        assertEquals(GameScreen2.baseTiles[4][2][2], GameScreen2.cellData[4][2][2]);
    }

    @Test
    public void playStartsARandomLevelThroughTheLoader() throws Exception {
        Harness.menu();
        Harness.row(0);
        // Play goes through the loader (scene 1) toward scene 9. It uses stage lastSelX and
        // selection 3 * lastSelX + lastSelY; for example, 1 and 2 give selection 5.
        assertEquals(1, GameScreen2.currentScene);
        assertEquals(9, GameScreen2.nextScene);
        assertEquals(GameScreen2.lastSelX, GameScreen2.currentStage);
        assertEquals(3 * GameScreen2.lastSelX + GameScreen2.lastSelY, GameScreen2.selection);
        Harness.toScene(9, 50);
        assertEquals(9, GameScreen2.currentScene);
    }

    @Test
    public void continueShowsTheShareOfLevelsDone() throws Exception {
        Harness.menu();
        for (int l = 0; l < 5; l++) {
            GameScreen2.levelGrid[0][l] = true;
            GameScreen2.levelGrid[1][l] = true;
        }
        // All five levels of stages 0 and 1 marked done show as "40%", and list item 1 becomes
        // cell 18.
        OptionsMenu.setOption(0);
        GameLoop.changeScene(5, false, false);
        Harness.frames(2);
        assertEquals("40%", GameScreen2.pendingStr);
        assertEquals(18, GameScreen2.itemIdsF[1]);
    }

    @Test
    public void modesAreRefusedUntilOneIsOpenThenListTheirSlots() throws Exception {
        Harness.menu();
        // With no mode open, row 2 stays on the list with keyCodeLast 16. Once modeOpen[0] is set
        // and the list rebuilt, the same row opens the mode list (phase 2).
        Harness.row(2);
        assertEquals(1, GameScreen2.phase);
        assertEquals(16, GameScreen2.keyCodeLast);
        GameScreen2.modeOpen[0] = true;
        GameLoop.changeScene(5, false, false);
        Harness.frames(2);
        Harness.row(2);
        assertEquals(2, GameScreen2.phase);
        Harness.frames(5);
        // With only mode 0 open, a tap at (100, 133) is refused with keyCodeLast 16. The tap at
        // (100, 90) then opens the slot list (phase 7).
        Harness.tap(100, 133);
        assertEquals(2, GameScreen2.phase);
        assertEquals(16, GameScreen2.keyCodeLast);
        Harness.tap(100, 133);
        Harness.tap(100, 90);
        assertEquals(7, GameScreen2.phase);
        Harness.frames(20);
        // A tap on the slot list latches the menu. The taps that follow start a slot with savedW 1
        // toward scene 10.
        Harness.tap(100, 90);
        assertTrue(GameScreen2.menuLatched);
        Harness.tap(200, 300);
        Harness.tap(100, 50);
        assertEquals(1, GameScreen2.savedW);
        assertEquals(10, GameScreen2.nextScene);
    }

    @Test
    public void soundOptionCyclesThreeStatesAndItsLabel() throws Exception {
        Harness.menu();
        // From On (sound true, music false), each tap on the first option row moves to Off, then
        // Effects only, then On. The label is rebuilt in textBuffer each time.
        GameScreen2.soundOn = true;
        GameScreen2.musicOn = false;
        Harness.row(3);
        Harness.frames(30);
        Harness.tap(100, 118);
        assertEquals("Sound: Off", GameScreen2.textBuffer.toString());
        Harness.tap(100, 118);
        assertEquals("Sound: Effects only", GameScreen2.textBuffer.toString());
        Harness.tap(100, 118);
        assertEquals("Sound: On", GameScreen2.textBuffer.toString());
        assertTrue(GameScreen2.soundOn);
    }

    @Test
    public void resetProgressNeedsASaveThenClearsItAndTheList() throws Exception {
        Harness.menu();
        Harness.row(3);
        Harness.frames(30);
        // Without a save, options row 2 stays at subPhase 1. After a level is marked done and the
        // list rebuilt (item 1 becomes cell 18), the same row asks the question, subPhase 2.
        Harness.row(2);
        assertEquals(1, GameScreen2.subPhase);
        GameScreen2.levelGrid[0][0] = true;
        GameScreen2.modeOpen[0] = true;
        OptionsMenu.setOption(0);
        GameLoop.changeScene(5, false, false);
        Harness.frames(1);
        assertEquals(18, GameScreen2.itemIdsF[1]);
        Harness.row(3);
        Harness.frames(30);
        Harness.row(2);
        assertEquals(2, GameScreen2.subPhase);
        // (167, 258) declines, and back also leaves the save in place. (72, 258) confirms:
        // subPhase goes to 3 and the save and levelGrid are cleared. After leaving, items 1 and 2
        // are cells 17 and 19 again, as resetMenuItems builds them.
        Harness.tap(167, 258);
        assertEquals(1, GameScreen2.subPhase);
        Harness.row(2);
        Harness.back();
        Harness.frames(20);
        assertEquals(1, GameScreen2.subPhase);
        assertTrue(OptionsMenu.hasSave());
        Harness.row(2);
        Harness.tap(72, 258);
        assertEquals(3, GameScreen2.subPhase);
        assertFalse(OptionsMenu.hasSave());
        assertFalse(GameScreen2.levelGrid[0][0]);
        Harness.tap(120, 200);
        Harness.back();
        assertEquals(1, GameScreen2.phase);
        assertEquals(17, GameScreen2.itemIdsF[1]);
        assertEquals(19, GameScreen2.itemIdsF[2]);
    }

    @Test
    public void helpPagesByTapsAboutShowsTheVersion() throws Exception {
        Harness.menu();
        Harness.row(4);
        assertEquals(4, GameScreen2.phase);
        // The first tap pages help, and the counter in field 17 of cell (4, 1) goes to 1. The next
        // tap, on the last page, returns to the list. Reopening resets the counter, and back
        // leaves at once.
        Harness.tap(120, 200);
        assertEquals(4, GameScreen2.phase);
        assertEquals(1, GameScreen2.cellData[4][1][17]);
        Harness.tap(120, 200);
        assertEquals(1, GameScreen2.phase);
        Harness.row(4);
        assertEquals(0, GameScreen2.cellData[4][1][17]);
        Harness.back();
        assertEquals(1, GameScreen2.phase);
        Harness.row(3);
        Harness.frames(30);
        // Options row 3 opens about (phase 5), showing the version. The tap at (120, 348) returns
        // to options.
        Harness.row(3);
        assertEquals(5, GameScreen2.phase);
        assertEquals("Version 1.0.0", GameScreen2.bootData);
        Harness.tap(120, 348);
        assertEquals(3, GameScreen2.phase);
    }

    @Test
    public void trialEntrySavesTheRecordAndComesBackToTheMenu() throws Exception {
        Harness.menu();
        Harness.row(5);
        // Row 5 saves the record with 1 and heads back to scene 5 itself.
        assertEquals(5, GameScreen2.nextScene);
        assertTrue(GameCore.loadRecord());
        assertEquals(1, GameScreen2.recordData[0]);
        Harness.toScene(5, 50);
        assertEquals(5, GameScreen2.currentScene);
    }

    @Test
    public void exitAsksThenEndsTheGame() throws Exception {
        Harness.menu();
        // Back on the list asks before exiting (phase 6). (167, 258) declines. Exit's row followed
        // by (72, 258) ends the game with exitCode -1.
        Harness.back();
        assertEquals(6, GameScreen2.phase);
        Harness.tap(167, 258);
        assertEquals(1, GameScreen2.phase);
        Harness.row(6);
        Harness.tap(72, 258);
        assertEquals(-1, GameScreen2.exitCode);
    }
}
