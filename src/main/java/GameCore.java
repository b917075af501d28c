/*
 * Static routines over the shared fields of GameScreen2. packSaveData writes a fixed 3768-byte
 * save image, and loadSaveData reads it back field by field in the same order. saveFlags builds a
 * one-byte flags record, and saveRecord stores it in the RecordStore. Reset routines allocate the
 * grids and arrays. runStateFrame handles one screen per call, chosen by mode: 0 sets it up, 1
 * reacts to input and dialogs, 2 draws into backBuffer and 3 drops the title text. initGameArrays
 * allocates every array the save routines walk, so it has to run before packSaveData or
 * loadSaveData.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCore {

    /**
     * Maps a scene number to a weight; any number not listed, negatives included, falls to the
     * default of 15, so scene 23 gives 15 while scene 9 gives 4.
     */
    public static int getCategoryWeight(int scene) {
        switch (scene) {
            case 0: case 1: case 2: case 3: case 4:
            case 5: case 6: case 7: case 8:
            case 14: case 15: case 22:
                return 1;
            case 9:
                return 4;
            case 10: case 11: case 12:
                return 5;
            case 13:
                return 3;
            case 16:
                return 3;
            case 17: case 19: case 20: case 21:
                return 2;
            case 18:
                return 3;
            default:
                return 15;
        }
    }

    /**
     * Reads the grid row by row, one 4-byte int per cell, and returns the position just past the
     * last one; a 10-by-6 grid read from 48 returns 288, which the caller passes on to the next
     * grid.
     */
    public static int readIntGrid(int pos, byte[] data, int[][] grid) {
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                // readInt does not move the position, so the loop adds 4 itself.
                grid[i][j] = GameScreen2.readInt(data, pos);
                pos += 4;
            }
        }
        return pos;
    }

    public static boolean isStoreReady() {
        try {
            // Any exception thrown by Assets.isReady counts as not ready instead of reaching the
            // caller.
            return Assets.isReady();
        } catch (Exception e) {
            return false;
        }
    }

    public static void loadSaveData() {
        // A missing buffer, or one of any length other than 3768, leaves every field as it was.
        if (GameScreen2.saveBuffer == null || GameScreen2.saveBuffer.length != 3768) {
            return;
        }
        // Slot values take bytes 0 to 3; because of the fixed restarts at 4 and 8 below,
        // slotValues and slotFlags must hold at most four entries each or their bytes would
        // overlap the next field.
        int pos = 0;
        for (int i = 0; i < GameScreen2.slotValues.length; i++) {
            GameScreen2.slotValues[i] = GameScreen2.readByte(GameScreen2.saveBuffer, pos++);
        }

        pos = 4;
        for (int i = 0; i < GameScreen2.slotFlags.length; i++) {
            // Only a stored 1 reads as true; any other byte is false.
            GameScreen2.slotFlags[i] = (GameScreen2.readByte(GameScreen2.saveBuffer, pos++) == 1);
        }

        pos = 8;
        for (int i = 0; i < GameScreen2.counters.length; i++) {
            GameScreen2.counters[i] = GameScreen2.readInt(GameScreen2.saveBuffer, pos);
            pos += 4;
        }

        // With the sizes initGameArrays allocates, counters fill bytes 8 to 47, gridA to gridC 48
        // to 767, values 768 to 807 and gridD to gridG 808 to 1767; this order must match
        // packSaveData exactly.
        pos = readIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridA);
        pos = readIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridB);
        pos = readIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridC);

        for (int i = 0; i < GameScreen2.values.length; i++) {
            GameScreen2.values[i] = GameScreen2.readInt(GameScreen2.saveBuffer, pos);
            pos += 4;
        }

        pos = readIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridD);
        pos = readIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridE);
        pos = readIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridF);
        pos = readIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridG);
    }

    /**
     * Mirror of readIntGrid: writeInt returns the next free position, so the returned pos lets
     * packSaveData chain the grids back to back.
     */
    public static int writeIntGrid(int pos, byte[] data, int[][] grid) {
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                pos = GameScreen2.writeInt(data, pos, grid[i][j]);
            }
        }
        return pos;
    }

    /**
     * Opening with create=true makes an empty store if none exists. getRecord(1) then throws, so
     * this closes the store, reports false and leaves recordData null.
     */
    public static boolean loadRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore("whereIsWallyIGP", true);
            try {
                GameScreen2.recordData = store.getRecord(1);
            } finally {
                // Closing in finally releases the store even when getRecord throws; the exception
                // still reaches the outer catch.
                store.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            GameScreen2.recordData = null;
            return false;
        }
    }

    public static void resetLevelState() {
        // initGameArrays calls this first, so a full init also gives a fresh 5-by-9 visited grid
        // and clears the selection to -1.
        GameScreen2.visitedGrid = new boolean[5][9];
        GameScreen2.selectedIndex = -1;
        GameScreen2.timeLimit = 3000;
        GameScreen2.startLevel = 2;
    }

    public static void resetTimers() {
        GameScreen2.pauseFlag = false;
        GameScreen2.timerCount = 0;
    }

    public static void drawHud(Graphics g) {
        GameScreen2.drawIcon(g, 13, 67);
        int hint = GameScreen2.hintId;
        // A negative hintId passes null text to drawText.
        String text = (hint >= 0) ? GameScreen2.getString(hint) : null;
        GameScreen2.drawText(g, text, 13, 68);

        // Bit 0x200 of clockMs flips every 512 counts, so the tile is shown and hidden for equal
        // spans and blinks.
        if ((GameScreen2.clockMs & 0x200) != 0) {
            MapCells.drawTile(1, 6);
        }
    }

    public static boolean hasReachedTarget() {
        // Uses >=, so catching more than targetCount still counts as reached.
        return GameScreen2.caughtCount >= GameScreen2.targetCount;
    }

    public static void initGameArrays() {
        resetLevelState();
        GameScreen2.pendingSave = false;
        GameScreen2.pendingLoad = false;
        GameScreen2.stateCounter = 0;
        GameScreen2.hitGrid = new boolean[5][5];
        GameScreen2.markGrid = new boolean[5][5];
        GameScreen2.cellGridA = new int[5][5];
        GameScreen2.cellGridB = new int[5][5];
        GameScreen2.cellGridC = new int[5][5];
        GameScreen2.cellGridD = new int[5][5];
        GameScreen2.stackIndex = new int[5];
        // Every stack entry starts at -1 except entry 0, which starts at 0.
        for (int i = 0; i < GameScreen2.stackIndex.length; i++) {
            GameScreen2.stackIndex[i] = -1;
        }
        GameScreen2.stackIndex[0] = 0;
        GameScreen2.shownGrid = new boolean[5][5];
        GameScreen2.redrawNeeded = false;
        GameScreen2.flagsA = new boolean[4];
        GameScreen2.flagsB = new boolean[4];
        GameScreen2.slotValues = new int[4];
        GameScreen2.slotFlags = new boolean[4];
        for (int i = 0; i < GameScreen2.slotValues.length; i++) {
            GameScreen2.slotValues[i] = 0;
        }
        GameScreen2.counters = new int[10];
        // Each record grid is 10 rows of 6 ints; packSaveData and loadSaveData take their byte
        // layout from these sizes.
        GameScreen2.gridA = new int[10][6];
        GameScreen2.gridB = new int[10][6];
        GameScreen2.gridC = new int[10][6];
        GameScreen2.values = new int[10];
        GameScreen2.gridD = new int[10][6];
        GameScreen2.gridE = new int[10][6];
        GameScreen2.gridF = new int[10][6];
        GameScreen2.gridG = new int[10][6];
    }

    public static int getKeyAction(int keyConst) {
        // In trial mode each of keys 0 to 4 gives action 4; otherwise each maps to its own action,
        // and any other key gives -1.
        switch (keyConst) {
            case 0:
                return GameScreen2.isTrial ? 4 : 14;
            case 1:
                return GameScreen2.isTrial ? 4 : 15;
            case 2:
                return GameScreen2.isTrial ? 4 : 0;
            case 3:
                return GameScreen2.isTrial ? 4 : 2;
            case 4:
                return GameScreen2.isTrial ? 4 : 1;
            default:
                return -1;
        }
    }

    public static void saveFlags() {
        // Replaces recordData with a fresh one-byte array holding 1 when flagsSet is true, else 0;
        // saveRecord then writes this array as record 1.
        GameScreen2.recordData = new byte[1];
        GameScreen2.writeByte(GameScreen2.recordData, 0, GameScreen2.flagsSet ? (byte) 1 : (byte) 0);
    }

    public static void packSaveData() {
        // A new buffer is made on each call, so this method leaves the previous saveBuffer array
        // untouched.
        GameScreen2.saveBuffer = new byte[3768];
        int pos = 0;
        for (int i = 0; i < GameScreen2.slotValues.length; i++) {
            // Slot values are cast to byte, so only their low 8 bits are kept: 300 is stored as
            // 44.
            pos = GameScreen2.writeByte(GameScreen2.saveBuffer, pos, (byte) GameScreen2.slotValues[i]);
        }

        pos = 4;
        for (int i = 0; i < GameScreen2.slotFlags.length; i++) {
            pos = GameScreen2.writeByte(GameScreen2.saveBuffer, pos, GameScreen2.slotFlags[i] ? (byte) 1 : (byte) 0);
        }

        pos = 8;
        for (int i = 0; i < GameScreen2.counters.length; i++) {
            pos = GameScreen2.writeInt(GameScreen2.saveBuffer, pos, GameScreen2.counters[i]);
        }

        // Same field order as loadSaveData; adding or moving a field here needs the same change
        // there.
        pos = writeIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridA);
        pos = writeIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridB);
        pos = writeIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridC);

        for (int i = 0; i < GameScreen2.values.length; i++) {
            pos = GameScreen2.writeInt(GameScreen2.saveBuffer, pos, GameScreen2.values[i]);
        }

        pos = writeIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridD);
        pos = writeIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridE);
        pos = writeIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridF);
        pos = writeIntGrid(pos, GameScreen2.saveBuffer, GameScreen2.gridG);
    }

    public static void runStateFrame(int mode) {
        if (mode == 0) {
            // Mode 0 starts the screen in phase 0.
            GameScreen2.phase = 0;
            // Row 1 of layer 17 is restored from baseTiles first, so the restore does not undo the
            // setTile on column 16 below.
            LevelManager.restoreCell(17, 1);
            // The inner assignment stores string 38, and the outer one replaces it with that
            // string formatted with appVersion, which is what titleText keeps.
            GameScreen2.titleText = GameScreen2.formatText(
                    GameScreen2.titleText = GameScreen2.getString(38), GameScreen2.appVersion);
            // The starting text id is read from column 11 of row 12 in layer 17; phase 0 then
            // counts it up.
            GameScreen2.textId = GameScreen2.cellData[17][12][11];
            LevelManager.setTile(17, 1, 16, -350);
            return;
        }

        if (mode == 1) {
            // In trial mode this runs on every update frame while the store is not ready, before
            // any phase logic.
            if (GameScreen2.isTrial && !isStoreReady()) {
                GameScreen2.queueCommand(5, 1);
            }
            switch (GameScreen2.phase) {
                case 0:
                    // Back in phase 0 pauses the app and skips the rest of this frame.
                    if (GameScreen2.backPressed) {
                        GameScreen2.midlet.notifyPaused();
                        return;
                    }
                    GameScreen2.playEffect(17, 13);
                    if (!DialogManager.isActive()) {
                        GameScreen2.selectedItem = -1;
                        // The -1 above is at once replaced by findFreeCell's result.
                        GameScreen2.selectedItem = MapCells.findFreeCell(17, 11, 11);
                        // A held pointer on item 11 closes the dialog instead of moving the text
                        // on.
                        if (GameScreen2.selectedItem == 11 && GameScreen2.isPointerHeld()) {
                            GameScreen2.queueCommand(9, 1);
                            DialogManager.closeDialog();
                            return;
                        }
                        if (GameScreen2.isPointerHeld()) {
                            GameScreen2.queueCommand(9, 1);
                            String text = GameScreen2.getString(GameScreen2.textId);
                            // A press moves to the next string only once isTextFinished reports
                            // the current one done; until then it bumps row 12's counter instead.
                            if (MapCells.isTextFinished(17, 12, text)) {
                                MapCells.resetCellCounter(17, 12);
                                GameScreen2.textId++;
                                // After string 2118, sprite slots 7, 15, 20, 30 and 44 are nulled
                                // before System.gc() so the collector may reclaim them. Then only
                                // fontSprite and sprites[34] are prepared under the new cache
                                // limit, and phase 1 begins.
                                if (GameScreen2.textId > 2118) {
                                    GameScreen2.levelPhase = 1;
                                    Sprite.clearCache();
                                    GameScreen2.sprites[7] = null;
                                    GameScreen2.sprites[15] = null;
                                    GameScreen2.sprites[20] = null;
                                    GameScreen2.sprites[30] = null;
                                    GameScreen2.sprites[44] = null;
                                    System.gc();
                                    Sprite.setCacheLimit(0, 300);
                                    GameScreen2.fontSprite.prepareFrames(0);
                                    GameScreen2.sprites[34].prepareFrames(0);
                                    GameScreen2.phase = 1;
                                }
                            } else {
                                MapCells.incrementCellCounter(17, 12);
                            }
                        }
                    } else {
                        DialogManager.updateDialog();
                        if (DialogManager.isDialogDone()) {
                            DialogManager.dismissDialog();
                            // Choosing item 11 in the dialog skips the rest of the text and goes
                            // straight to phase 1.
                            if (GameScreen2.selectedItem == 11) {
                                GameScreen2.levelPhase = 1;
                                GameScreen2.phase = 1;
                            }
                            GameScreen2.selectedItem = -1;
                        }
                    }
                    return;

                case 1:
                    // Phase 1 only refreshes the frame; nothing in this method moves it to another
                    // phase.
                    GameScreen2.refreshFrame();
                    return;

                case 2:
                case 3:
                case 4:
                    // With no dialog, back marks item 9 as selected before closing, while a plain
                    // press closes without choosing; both queue command 9.
                    if (!DialogManager.isActive()) {
                        if (GameScreen2.backPressed) {
                            GameScreen2.selectedItem = 9;
                            DialogManager.closeDialog();
                            GameScreen2.queueCommand(9, 1);
                            return;
                        }
                        if (GameScreen2.isPointerHeld()) {
                            GameScreen2.queueCommand(9, 1);
                            DialogManager.closeDialog();
                            return;
                        }
                    } else {
                        DialogManager.updateDialog();
                        if (DialogManager.isDialogDone()) {
                            // When the dialog ends, flagsSet is stored: saveFlags must build
                            // recordData before saveRecord writes it. Assets are then flushed and
                            // scene 6 is entered with resumeState 1.
                            DialogManager.dismissDialog();
                            GameScreen2.flagsSet = true;
                            saveFlags();
                            saveRecord();
                            GameScreen2.promptPending = false;
                            Assets.flushAssets();
                            GameScreen2.resumeState = 1;
                            GameLoop.changeScene(6, false, false);
                            GameScreen2.selectedItem = -1;
                        }
                    }
                    return;
            }
            return;
        }

        if (mode == 2) {
            // Mode 2 draws: the colour is set to white before fillBackground covers the full
            // screen.
            GameScreen2.backBuffer.setColor(0xFFFFFF);
            int w = Screen.width, h = Screen.height;
            GameScreen2.fillBackground(GameScreen2.backBuffer, 0, 0, w, h);
            MapCells.showCell(17, 0);

            switch (GameScreen2.phase) {
                case 0:
                    MapCells.showCell(17, 11);
                    GameScreen2.drawText(GameScreen2.backBuffer,
                                         GameScreen2.getString(GameScreen2.textId), 17, 12);
                    MapCells.showCell(17, 13);
                    // Shows cells 14 to 20 except 18 and 19, that is 14, 15, 16, 17 and 20.
                    for (int i = 14; i <= 20; i++) {
                        if (i != 18 && i != 19) {
                            MapCells.showCell(17, i);
                        }
                    }
                    break;

                case 1:
                    MapCells.drawTile(4, 109);
                    GameScreen2.drawButton(GameScreen2.backBuffer, 17, 23,
                            DialogManager.getButtonState(GameScreen2.selectedItem == 23));
                    GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.titleText, 17, 1);
                    return;

                case 2:
                    // Phases 2 and 3 draw the same prompt with buttons 9 and 10 and differ only in
                    // the string shown, 28 or 25.
                    MapCells.showCell(17, 7);
                    GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.getString(28), 17, 8);
                    GameScreen2.drawButton(GameScreen2.backBuffer, 17, 9,
                            DialogManager.getButtonState(GameScreen2.selectedItem == 9));
                    GameScreen2.drawButton(GameScreen2.backBuffer, 17, 10,
                            DialogManager.getButtonState(GameScreen2.selectedItem == 10));
                    return;

                case 3:
                    MapCells.showCell(17, 7);
                    GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.getString(25), 17, 8);
                    GameScreen2.drawButton(GameScreen2.backBuffer, 17, 9,
                            DialogManager.getButtonState(GameScreen2.selectedItem == 9));
                    GameScreen2.drawButton(GameScreen2.backBuffer, 17, 10,
                            DialogManager.getButtonState(GameScreen2.selectedItem == 10));
                    return;

                case 4:
                    MapCells.showCell(17, 7);
                    GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.getString(93), 17, 8);
                    // The same 0x200 bit as in drawHud makes the hearts blink.
                    if ((GameScreen2.clockMs & 0x200) != 0) {
                        GameScreen2.drawHearts(GameScreen2.backBuffer);
                    }
                    break;
            }
            return;
        }

        if (mode == 3) {
            // Mode 3 drops the formatted title; mode 0 builds it again.
            GameScreen2.titleText = null;
        }
    }

    public static void handleTimeout() {
        // Nothing happens until the pointer is held; then command 9 is queued and scene 8 entered.
        if (GameScreen2.isPointerHeld()) {
            GameScreen2.queueCommand(9, 1);
            GameLoop.changeScene(8, true, true);
        }
    }

    public static void saveRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore("whereIsWallyIGP", true);
            // A new store has no records, so one copy of defaultRecord is added to give setRecord
            // a record 1; the loop runs at most once.
            if (store.getNumRecords() < 1) {
                for (int i = store.getNumRecords(); i < 1; i++) {
                    store.addRecord(GameScreen2.defaultRecord, 0, GameScreen2.defaultRecord.length);
                }
            }
            store.setRecord(1, GameScreen2.recordData, 0, GameScreen2.recordData.length);
            store.closeRecordStore();
        } catch (Exception e) {
            // Any failure, a null recordData included, ends the save silently with nothing
            // reported to the caller.
            return;
        }
    }
}
