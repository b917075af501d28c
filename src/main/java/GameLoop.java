/*
 * Drives the menu screens and the boot loading sequence, all through static state held in
 * GameScreen2. updateGame and runLoadPhase each take a mode: 0 sets up state, 1 reads input and
 * advances timers and dialogs, 2 paints into GameScreen2.backBuffer, and 3 releases references.
 * Within updateGame, GameScreen2.phase picks the screen, and most screens follow one pattern: a
 * press on a hovered button starts closing the dialog, and the action for the hovered id runs on a
 * later frame once DialogManager reports the dialog done. changeScene does not switch scenes
 * itself; it only records the requested switch in shared fields. preloadResource and
 * loadListedSprites fill GameScreen2.sprites from entries read after the "/1" archive is opened.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public final class GameLoop {

    /**
     * Loads at most one missing sprite per call, so staging spreads over many frames. stageIndex
     * walks stageItems, and entries whose sprite already exists are stepped over without loading.
     * Only the call that starts at stageIndex 0 opens "/1" and requests garbage collection; later
     * calls use readAsset without opening it again. Example with stageItems {5, 7, 9} and sprite 7
     * already loaded: call one loads 5 and leaves stageIndex at 1; call two steps over 7, loads 9,
     * reaches 3 and flushes.
     */
    public static void preloadResource() {
        boolean allGc = false;
        if (GameScreen2.stageIndex == 0) {
            GameScreen2.loadAsset("/1");
            allGc = true;
        }
        // Stops at the first entry still missing a sprite, or at the end of stageItems when every
        // remaining entry is already loaded.
        while (GameScreen2.stageIndex < GameScreen2.stageItems.length && GameScreen2.sprites[GameScreen2.stageItems[GameScreen2.stageIndex]] != null) {
            GameScreen2.stageIndex++;
        }
        if (GameScreen2.stageIndex < GameScreen2.stageItems.length) {
            if (GameScreen2.sprites[GameScreen2.stageItems[GameScreen2.stageIndex]] == null) {
                byte[] data = GameScreen2.readAsset(GameScreen2.stageItems[GameScreen2.stageIndex]);
                GameScreen2.sprites[GameScreen2.stageItems[GameScreen2.stageIndex]] = new Sprite();
                GameScreen2.sprites[GameScreen2.stageItems[GameScreen2.stageIndex]].load(data, 0);
                // Ids listed in Screen.listedIds are loaded here without prepareFrames;
                // loadListedSprites prepares only the sprites it loads itself, so a listed sprite
                // loaded here stays unprepared by this code.
                if (!isListed(GameScreen2.stageItems[GameScreen2.stageIndex])) {
                    GameScreen2.sprites[GameScreen2.stageItems[GameScreen2.stageIndex]].prepareFrames(0);
                }
            }
            GameScreen2.stageIndex++;
        }
        // This test holds on every call once the list is exhausted, so flushSprites runs again
        // each time preloadResource is called after that.
        if (GameScreen2.stageIndex == GameScreen2.stageItems.length) {
            GameScreen2.flushSprites();
        }
        if (allGc) {
            System.gc();
        }
        // nextScene holds the target recorded by changeScene when its flag argument is true; when
        // that target is 9, sprites 36 and 10 are prepared as well, on every call.
        if (GameScreen2.nextScene == 9) {
            if (GameScreen2.sprites[36] != null) {
                GameScreen2.sprites[36].prepareFrames(0);
            }
            if (GameScreen2.sprites[10] != null) {
                GameScreen2.sprites[10].prepareFrames(0);
            }
        }
        // Sprites 29 and 3 get prepareFrames on every call while they exist, whatever stageIndex
        // is.
        if (GameScreen2.sprites[29] != null) {
            GameScreen2.sprites[29].prepareFrames(0);
        }
        if (GameScreen2.sprites[3] != null) {
            GameScreen2.sprites[3].prepareFrames(0);
        }
    }

    /**
     * The first pass only decides whether any listed sprite is missing, so "/1" is opened, and
     * flushSprites and garbage collection run, only when there is work. The second pass loads and
     * prepares each missing id. A duplicate id is loaded once, since its second occurrence already
     * finds a sprite. With listedIds null, or every listed sprite present, nothing happens.
     */
    public static void loadListedSprites() {
        boolean need = false;
        int[] ids = Screen.listedIds;
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (GameScreen2.sprites[ids[i]] == null) {
                    need = true;
                    break;
                }
            }
        }
        if (need) {
            GameScreen2.loadAsset("/1");
            for (int i = 0; i < ids.length; i++) {
                if (GameScreen2.sprites[ids[i]] == null) {
                    GameScreen2.sprites[ids[i]] = new Sprite();
                    byte[] data = GameScreen2.readAsset(ids[i]);
                    GameScreen2.sprites[ids[i]].load(data, 0);
                    GameScreen2.sprites[ids[i]].prepareFrames(0);
                }
            }
            GameScreen2.flushSprites();
            System.gc();
        }
    }

    /**
     * Linear scan of Screen.listedIds; a null list counts as empty, so then every id is reported
     * as not listed.
     */
    public static boolean isListed(int id) {
        if (Screen.listedIds != null) {
            for (int i = 0; i < Screen.listedIds.length; i++) {
                if (id == Screen.listedIds[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles the menu screens, with mode picking the step. Mode 0 builds the menu items, cursors
     * and intro layout that modes 1 and 2 read, mode 1 processes input and timers for the current
     * GameScreen2.phase, mode 2 paints it, and mode 3 drops the larger references. Any other mode
     * value does nothing.
     */
    public static void updateGame(int mode) {
        if (mode == 1) {
            // While soundOn is true and GameCore.isStoreReady() is false, command 5 is queued
            // again on each update frame.
            if (GameScreen2.soundOn && !GameCore.isStoreReady()) {
                GameScreen2.queueCommand(5, 1);
            }
            MapCells.animateCells(5);
            // frameTimer is set back to 0 rather than reduced by 1000, so overshoot is dropped:
            // with frameDelta 70 the timer hits 1050 on the 15th frame, cell 101 gets field 7 set
            // to 0, and the extra 50 is lost.
            GameScreen2.frameTimer += GameScreen2.frameDelta;
            if (GameScreen2.frameTimer >= 1000) {
                GameScreen2.frameTimer = 0;
                LevelManager.setTile(4, 101, 7, 0);
            }
            // Phases 0 to 9 are handled here; phase 0 plays the intro, phase 4 defers to
            // Strings.updateHelp, and the others hit-test cells of layer 4 or fixed screen
            // rectangles. A phase without a case does nothing on update.
            switch (GameScreen2.phase) {
                case 0:
                    // In phase 0, back calls the MIDlet's notifyPaused, and a press skips the rest
                    // of the intro.
                    if (GameScreen2.backPressed) {
                        GameScreen2.midlet.notifyPaused();
                    }
                    // Skipping resets field 2 of every menu cell and of each companion cell that
                    // is not -1, the field mode 0 moved to a shared value including xOffset, and
                    // restarts all cursors with setAnim(-1, 1) before scene 1 is requested.
                    if (GameScreen2.isPointerHeld()) {
                        Strings.requestScene(1);
                        for (int m = 0; m < GameScreen2.menuIds.length; m++) {
                            LevelManager.resetCell(4, GameScreen2.menuIds[m], 2);
                            if (GameScreen2.menuIdsA[m] >= 0) {
                                LevelManager.resetCell(4, GameScreen2.menuIdsA[m], 2);
                            }
                            if (GameScreen2.menuIdsB[m] >= 0) {
                                LevelManager.resetCell(4, GameScreen2.menuIdsB[m], 2);
                            }
                            if (GameScreen2.menuIdsC[m] >= 0) {
                                LevelManager.resetCell(4, GameScreen2.menuIdsC[m], 2);
                            }
                        }
                        for (int m = 0; m < GameScreen2.cursors.length; m++) {
                            GameScreen2.cursors[m].setAnim(-1, 1);
                        }
                        break;
                    }
                    // introPhase 0 starts the slide-in stage with introTimer counting from 0.
                    if (GameScreen2.introPhase == 0) {
                        GameScreen2.introPhase = 1;
                        GameScreen2.introTimer = 0;
                        GameScreen2.introPhase = 1;
                    } else if (GameScreen2.introPhase == 2) {
                        GameScreen2.introSpeed += GameScreen2.introSpeed / 3;
                        if (GameScreen2.introSpeed > 150) {
                            GameScreen2.introSpeed = 10;
                            if (++GameScreen2.introCount >= 3) {
                                GameScreen2.introCount = 0;
                                Strings.requestScene(1);
                            }
                        }
                    } else if (GameScreen2.introPhase == 1) {
                        // Every menu entry receives the same elapsed introTimer. The last cursor,
                        // at menuIds.length - 1, decides when the slide ends, so cursors needs at
                        // least as many entries as menuIds; mode 0 gives both four.
                        int dt = GameScreen2.introTimer += GameScreen2.frameDelta;
                        for (int m = 0; m < GameScreen2.menuIds.length; m++) {
                            Strings.setMenuValue(m, dt);
                        }
                        if (GameScreen2.cursors[GameScreen2.menuIds.length - 1].isAnimFinished()) {
                            for (int m = 0; m < GameScreen2.cursors.length; m++) {
                                GameScreen2.cursors[m].setAnim(-1, 1);
                            }
                            Strings.requestScene(1);
                        }
                    }
                    break;
                case 1:
                    int found2;
                    // Phase 1 is the item list built in mode 0; with no dialog active it reads
                    // input, otherwise it waits for the dialog to finish and acts on the item
                    // type.
                    if (!DialogManager.isActive()) {
                        // Back looks for the first item of type 6 and hovers it before closing the
                        // dialog, so the finished dialog takes the same path as choosing that
                        // item. With no type 6 item, back only clears selectHeld.
                        if (GameScreen2.backPressed) {
                            found2 = -1;
                            for (int m = 0; m < GameScreen2.itemCount; m++) {
                                if (GameScreen2.itemTypes[m] == 6) {
                                    found2 = m;
                                    break;
                                }
                            }
                            if (found2 != -1) {
                                GameScreen2.hoverIndex = found2;
                                GameScreen2.hoverId = GameScreen2.itemIds[found2];
                                DialogManager.closeDialog();
                                GameScreen2.queueCommand(9, 1);
                            }
                            GameScreen2.selectHeld = false;
                            break;
                        } else {
                            // holdTimer counts down only while positive, and selectHeld clears
                            // once it drops below 0. Starting from 2000 with frameDelta 50, it
                            // reaches exactly 0 after 40 frames; since 0 is not below 0,
                            // selectHeld stays true and the countdown stops there, though painting
                            // the hold also needs holdTimer above 0.
                            if (GameScreen2.holdTimer > 0 && (GameScreen2.holdTimer -= GameScreen2.frameDelta) < 0) {
                                GameScreen2.selectHeld = false;
                            }
                            // Hover is rebuilt from scratch each frame, so it vanishes as soon as
                            // the pointer is no longer over any item.
                            GameScreen2.hoverIndex = -1;
                            GameScreen2.hoverId = -1;
                            found2 = -1;
                            // Items are hit-tested only while the pointer is active or held, in
                            // itemCount order, and the first item whose region in layer 4 is hit
                            // wins.
                            boolean searchAll = (GameScreen2.isPointerActive() || GameScreen2.isPointerHeld()) ? true : false;
                            if (searchAll) {
                                int m = 0;
                                while (true) {
                                    if (m >= GameScreen2.itemCount) {
                                        break;
                                    }
                                    if (MapCells.isRegionHit(4, GameScreen2.itemIds[m])) {
                                        found2 = m;
                                        break;
                                    }
                                    m++;
                                }
                            }
                            if (found2 != -1) {
                                // A type 2 item with no mode open never opens the dialog. It
                                // arms a 2000-unit hold countdown, drawn in phase 1 while it
                                // lasts, and a press queues command 16.
                                if (GameScreen2.itemTypes[found2] == 2 && !Strings.isModeSelectOpen()) {
                                    if (GameScreen2.isPointerHeld()) {
                                        GameScreen2.queueCommand(16, 1);
                                    }
                                    GameScreen2.selectHeld = true;
                                    GameScreen2.holdTimer = 2000;
                                    break;
                                } else {
                                    // A press here only starts closing the dialog and queues
                                    // command 9; the item's action runs later in the branch below,
                                    // keyed by hoverIndex.
                                    GameScreen2.hoverIndex = found2;
                                    GameScreen2.hoverId = GameScreen2.itemIds[found2];
                                    if (GameScreen2.isPointerHeld()) {
                                        DialogManager.closeDialog();
                                        GameScreen2.queueCommand(9, 1);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // Once the dialog is done, the hovered item's type picks the action and
                        // hover is cleared afterwards, so each press acts once.
                        DialogManager.updateDialog();
                        if (DialogManager.isDialogDone()) {
                            GameScreen2.selectHeld = false;
                            DialogManager.dismissDialog();
                            // The range check skips the action when nothing was hovered, since
                            // hoverIndex is -1 then.
                            if (GameScreen2.hoverIndex >= 0 && GameScreen2.hoverIndex < GameScreen2.itemCount) {
                                found2 = GameScreen2.itemTypes[GameScreen2.hoverIndex];
                                // Type 0 locks input and picks a random channel with randomInt(0,
                                // 5). When the channel equals lastSelX, the value comes from
                                // randomInt(11, 13) and is replaced by 13 if it equals lastSelY;
                                // otherwise it comes from randomInt(11, 14). The pick is stored in
                                // lastSelX and lastSelY for the next time and passed to
                                // MenuController.setSelection.
                                if (found2 == 0) {
                                    GameScreen2.inputLocked = true;
                                    GameCore.resetTimers();
                                    int channel = GameScreen2.randomInt(0, 5);
                                    int chosen;
                                    if (channel == GameScreen2.lastSelX) {
                                        chosen = GameScreen2.randomInt(11, 13);
                                        if (chosen == GameScreen2.lastSelY) {
                                            chosen = 13;
                                        }
                                    } else {
                                        chosen = GameScreen2.randomInt(11, 14);
                                    }
                                    GameScreen2.lastSelX = channel;
                                    GameScreen2.lastSelY = chosen;
                                    MenuController.setSelection(channel, chosen);
                                    // This looks for the row r in 0 to 4 whose field 5 + 2r in the
                                    // channel's layer 8 entry equals the chosen value; r = 2
                                    // checks field 9. With no match, currentStage and selectedIndex keep
                                    // their old values and are only clamped below.
                                    for (int r = 0; r < 5; r++) {
                                        if (GameScreen2.cellData[8][channel][5 + (r << 1)] == chosen) {
                                            GameScreen2.currentStage = channel;
                                            GameScreen2.selectedIndex = r;
                                            break;
                                        }
                                    }
                                    // Out-of-range values fall back differently: currentStage
                                    // outside 0 to 4 becomes 0, while selectedIndex outside 0 to 4
                                    // becomes 5; for example, a selectedIndex of -1 becomes 5.
                                    if (GameScreen2.currentStage >= 5 || GameScreen2.currentStage < 0) {
                                        GameScreen2.currentStage = 0;
                                    }
                                    if (GameScreen2.selectedIndex >= 5 || GameScreen2.selectedIndex < 0) {
                                        GameScreen2.selectedIndex = 5;
                                    }
                                } else if (found2 == 1) {
                                    // Type 1 takes the full path when a save exists or flagB is
                                    // set: flags saved, mode 0, game arrays rebuilt, scene 7.
                                    // Otherwise it only resets timers before scene 7 and sets
                                    // flagB, so the next choice takes the full path. Type 8 takes
                                    // the full path without any test.
                                    if (OptionsMenu.hasSave() || GameScreen2.flagB) {
                                        GameCore.saveFlags();
                                        GameCore.resetTimers();
                                        OptionsMenu.setMode(0);
                                        GameCore.initGameArrays();
                                        GameLoop.changeScene(7, false, false);
                                        GameScreen2.playingModeSlot = false;
                                    } else {
                                        GameCore.resetTimers();
                                        GameLoop.changeScene(7, false, false);
                                        GameScreen2.playingModeSlot = false;
                                        GameScreen2.flagB = true;
                                    }
                                } else if (found2 == 8) {
                                    GameCore.saveFlags();
                                    GameCore.resetTimers();
                                    OptionsMenu.setMode(0);
                                    GameCore.initGameArrays();
                                    GameLoop.changeScene(7, false, false);
                                    GameScreen2.playingModeSlot = false;
                                } else if (found2 == 2) {
                                    // Type 2 opens scene 2; type 4 calls Assets.releaseAssets()
                                    // before opening scene 4.
                                    Strings.requestScene(2);
                                } else if (found2 == 4) {
                                    Assets.releaseAssets();
                                    Strings.requestScene(4);
                                } else if (found2 == 3) {
                                    // Cell 83 is restored first and then gets 6 in field 7 only
                                    // when no save exists, the same mark the subPhase 2 wipe
                                    // applies to it.
                                    LevelManager.restoreCell(4, 83);
                                    if (!GameScreen2.saveExists) {
                                        LevelManager.setTile(4, 83, 7, 6);
                                    }
                                    Strings.requestScene(3);
                                } else if (found2 != 4 && found2 != 5) {
                                    if (found2 == 6) {
                                        Strings.requestScene(6);
                                    } else if (found2 == 9) {
                                        Strings.requestScene(8);
                                    } else if (found2 == 7) {
                                        // Type 7 sets flagsSet and writes flags, record and save
                                        // data before scene 6 with flagD false; type 10 goes to
                                        // scene 6 with flagD true and writes nothing.
                                        GameScreen2.flagsSet = true;
                                        GameCore.saveFlags();
                                        GameCore.saveRecord();
                                        GameCore.packSaveData();
                                        GameScreen2.flagD = false;
                                        GameLoop.changeScene(6, false, false);
                                    } else if (found2 == 10) {
                                        GameScreen2.flagD = true;
                                        GameLoop.changeScene(6, false, false);
                                    }
                                }
                            }
                            // Hover is cleared after every finished dialog, including when
                            // hoverIndex was out of range.
                            GameScreen2.hoverIndex = -1;
                            GameScreen2.hoverId = -1;
                        }
                    }
                    break;
                case 2:
                    // Phase 2 first runs a countdown while timerState is 0. Every 600 units of
                    // timer clears the first true entry in flags; when none is left, pendingExit
                    // is set and timerState becomes 1. The while loop takes several steps in one
                    // frame for a large frameDelta: flags {true, true, false} with a frameDelta of
                    // 1300 clears both entries at once and leaves timer at 100.
                    if (GameScreen2.timerState == 0) {
                        // Back during the countdown leaves with stateE 0 and returns to scene 1.
                        if (GameScreen2.backPressed) {
                            GameScreen2.stateE = 0;
                            Strings.requestScene(1);
                            GameScreen2.queueCommand(9, 1);
                            break;
                        } else {
                            GameScreen2.timer += GameScreen2.frameDelta;
                            while (GameScreen2.timer >= 600) {
                                GameScreen2.timer -= 600;
                                int slot = -1;
                                for (int m = 0; m < GameScreen2.flags.length; m++) {
                                    if (GameScreen2.flags[m]) {
                                        slot = m;
                                        break;
                                    }
                                }
                                if (slot >= 0) {
                                    GameScreen2.flags[slot] = false;
                                } else {
                                    GameScreen2.pendingExit = true;
                                    GameScreen2.timerState = 1;
                                    break;
                                }
                            }
                            break;
                        }
                    } else if (!DialogManager.isActive()) {
                        // Back hovers id 29 before closing, so the finished dialog follows the
                        // same path as pressing the on-screen back rectangle.
                        if (GameScreen2.backPressed) {
                            GameScreen2.hoverId = 29;
                            DialogManager.closeDialog();
                            GameScreen2.queueCommand(9, 1);
                            break;
                        } else {
                            GameScreen2.hoverId = -1;
                            int id = -1;
                            boolean searchAll = (GameScreen2.isPointerActive() || GameScreen2.isPointerHeld()) ? true : false;
                            int cx = GameScreen2.touchX;
                            int cy = GameScreen2.touchY;
                            // Bounds are inclusive on every side. Two mode buttons sit at x 78,
                            // sized by frame 7 of sprite 34: one at y 75, the next at 75 + rowY,
                            // where rowY adds frame 0 of sprite 52 to the button height. The back
                            // rectangle at (5, 200) is sized by frame 5. Example: a 30-high frame
                            // 7 and a 10-high spacer put the second button at y 115 to 145.
                            if (searchAll) {
                                int dScale = GameScreen2.sprites[34].frameHeight(7);
                                int dW = GameScreen2.sprites[34].frameWidth(7);
                                if (cx >= 78 && cx <= 78 + dW && cy >= 75 && cy <= 75 + dScale) {
                                    id = 27;
                                } else {
                                    int rowY = GameScreen2.sprites[52].frameHeight(0) + dScale;
                                    if (cx >= 78 && cx <= 78 + dW && cy >= 75 + rowY && cy <= 75 + rowY + dScale) {
                                        id = 28;
                                    } else {
                                        int lScale = GameScreen2.sprites[34].frameHeight(5);
                                        int lW = GameScreen2.sprites[34].frameWidth(5);
                                        if (cx >= 5 && cx <= 5 + lW && cy >= 200 && cy <= 200 + lScale) {
                                            id = 29;
                                        }
                                    }
                                }
                            }
                            GameScreen2.hoverId = id;
                            int targetState;
                            // targetState indexes modeOpen[], so it is -1 for anything but the two
                            // mode buttons. Its values 0 and 3 equal the stateV each button sets
                            // once chosen.
                            switch (GameScreen2.hoverId) {
                                case 27:
                                    targetState = 0;
                                    break;
                                case 28:
                                    targetState = 3;
                                    break;
                                default:
                                    targetState = -1;
                                    break;
                            }
                            // rearmed is set after a press on a closed mode. While it is set,
                            // effect 36 plays and every hover except 29 is dropped; a press
                            // anywhere else clears it and is consumed, while hovering 29 clears it
                            // at once and lets a press on 29 act.
                            if (GameScreen2.rearmed) {
                                GameScreen2.playEffect(4, 36);
                                if (GameScreen2.hoverId != 29) {
                                    targetState = -1;
                                    GameScreen2.hoverId = -1;
                                    if (GameScreen2.isPointerHeld()) {
                                        GameScreen2.rearmed = false;
                                    }
                                } else {
                                    GameScreen2.rearmed = false;
                                }
                            }
                            // modeOpen needs at least 4 entries, since targetState can be 3.
                            if (targetState >= 0 && GameScreen2.isPointerHeld() && !GameScreen2.modeOpen[targetState]) {
                                GameScreen2.rearmed = true;
                                GameScreen2.hoverId = -1;
                                GameScreen2.queueCommand(16, 1);
                            }
                            // A press on any remaining hover closes the dialog; the id's action
                            // runs in the branch below once the dialog is done.
                            if (GameScreen2.hoverId != -1 && GameScreen2.isPointerHeld()) {
                                GameScreen2.queueCommand(9, 1);
                                DialogManager.closeDialog();
                                break;
                            }
                        }
                    } else {
                        // 27 and 28 set stateE to the button id and stateV to 0 or 3, which phase
                        // 7 later reads through Strings.hasItem and progressDone, then open scene
                        // 7; 29 returns to scene 1 with stateE 0.
                        DialogManager.updateDialog();
                        if (DialogManager.isDialogDone()) {
                            DialogManager.dismissDialog();
                            switch (GameScreen2.hoverId) {
                                case 27:
                                    GameScreen2.stateE = 27;
                                    GameScreen2.stateV = 0;
                                    Strings.requestScene(7);
                                    break;
                                case 28:
                                    GameScreen2.stateE = 28;
                                    GameScreen2.stateV = 3;
                                    Strings.requestScene(7);
                                    break;
                                case 29:
                                    GameScreen2.stateE = 0;
                                    Strings.requestScene(1);
                                    break;
                            }
                            GameScreen2.hoverId = -1;
                        }
                    }
                    break;
                case 3:
                    // subPhase 0 repeats the phase 0 slide-in but leaves any entry whose menu id
                    // is 81 untouched, then moves to subPhase 1 once the last cursor finishes.
                    if (GameScreen2.subPhase == 0) {
                        int step = GameScreen2.introTimer += GameScreen2.frameDelta;
                        for (int m = 0; m < GameScreen2.menuIds.length; m++) {
                            if (GameScreen2.menuIds[m] != 81) {
                                Strings.setMenuValue(m, step);
                            }
                        }
                        if (GameScreen2.cursors[GameScreen2.menuIds.length - 1].isAnimFinished()) {
                            for (int m = 0; m < GameScreen2.cursors.length; m++) {
                                GameScreen2.cursors[m].setAnim(-1, 1);
                            }
                            GameScreen2.subPhase = 1;
                        }
                        break;
                    } else if (GameScreen2.subPhase == 1) {
                        if (!DialogManager.isActive()) {
                            if (GameScreen2.backPressed) {
                                GameScreen2.hoverId = 85;
                                DialogManager.closeDialog();
                                GameScreen2.queueCommand(9, 1);
                                break;
                            } else {
                                // hoverId comes from MapCells.findFreeCell over cells 80 to 85, or
                                // is -1 when none is found.
                                GameScreen2.hoverId = MapCells.findFreeCell(4, 80, 85);
                                // Cell 83 cannot be chosen while saveExists is false: its hover is
                                // dropped, and a press queues command 16 instead.
                                if (GameScreen2.hoverId == 83 && !GameScreen2.saveExists) {
                                    GameScreen2.hoverId = -1;
                                    if (GameScreen2.isPointerHeld()) {
                                        GameScreen2.queueCommand(16, 1);
                                    }
                                }
                                // A press on 80 does not queue command 9; it steps three states
                                // instead: musicOn set becomes soundOn only, soundOn set is
                                // cleared and assets flushed, and neither set turns musicOn on.
                                // The dialog still closes, but 80 matches no action in the done
                                // branch, so only hover is cleared.
                                if (GameScreen2.hoverId != -1 && GameScreen2.isPointerHeld()) {
                                    DialogManager.closeDialog();
                                    if (GameScreen2.hoverId != 80) {
                                        GameScreen2.queueCommand(9, 1);
                                        break;
                                    } else if (GameScreen2.musicOn) {
                                        GameScreen2.soundOn = true;
                                        GameScreen2.musicOn = false;
                                        GameScreen2.queueCommand(5, 1);
                                    } else if (GameScreen2.soundOn) {
                                        GameScreen2.soundOn = false;
                                        Assets.flushAssets();
                                    } else {
                                        GameScreen2.musicOn = true;
                                        GameScreen2.queueCommand(9, 1);
                                    }
                                }
                            }
                        } else {
                            // 83 opens the subPhase 2 confirmation, 82 releases assets and opens
                            // scene 4, 84 opens scene 5 and 85 returns to scene 1. bootData is
                            // built once from string 38 formatted with appVersion and kept until
                            // mode 3 nulls it, so later visits reuse it.
                            DialogManager.updateDialog();
                            if (DialogManager.isDialogDone()) {
                                DialogManager.dismissDialog();
                                if (GameScreen2.hoverId == 83) {
                                    GameScreen2.subPhase = 2;
                                    GameScreen2.redraw = 1;
                                } else if (GameScreen2.hoverId == 85) {
                                    Strings.requestScene(1);
                                    GameScreen2.menuReset = 1;
                                } else if (GameScreen2.hoverId == 82) {
                                    GameScreen2.transitionTimer = 0;
                                    Assets.releaseAssets();
                                    Strings.requestScene(4);
                                } else if (GameScreen2.hoverId == 84) {
                                    LevelManager.restoreCell(4, 107);
                                    if (GameScreen2.bootData == null) {
                                        GameScreen2.bootData = GameScreen2.getString(38);
                                        GameScreen2.bootData = GameScreen2.formatText(GameScreen2.bootData, GameScreen2.appVersion);
                                    }
                                    GameScreen2.cachedFlag = 1;
                                    Strings.requestScene(5);
                                } else if (GameScreen2.hoverId == 85) {
                                    Strings.requestScene(1);
                                    GameScreen2.menuReset = 1;
                                }
                                GameScreen2.hoverId = -1;
                                break;
                            }
                        }
                    } else if (GameScreen2.subPhase == 2) {
                        // subPhase 2 asks for confirmation with cells 94 and 95; back hovers 95,
                        // so back cancels.
                        if (!DialogManager.isActive()) {
                            if (GameScreen2.backPressed) {
                                GameScreen2.hoverId = 95;
                                DialogManager.closeDialog();
                                GameScreen2.queueCommand(9, 1);
                                break;
                            } else {
                                GameScreen2.hoverId = -1;
                                GameScreen2.hoverId = MapCells.findFreeCell(4, 94, 95);
                                if (GameScreen2.hoverId != -1 && GameScreen2.isPointerHeld()) {
                                    GameScreen2.queueCommand(9, 1);
                                    DialogManager.closeDialog();
                                    break;
                                }
                            }
                        } else {
                            DialogManager.updateDialog();
                            if (DialogManager.isDialogDone()) {
                                DialogManager.dismissDialog();
                                // 94 clears options, flags, timers, resetFlags and flagB, sets
                                // saveExists false and marks cell 83 with 6 in field 7, then shows
                                // subPhase 3; 95 returns to subPhase 1. redraw is set in both
                                // cases because mode 2 bakes subPhase-specific content into the
                                // background.
                                switch (GameScreen2.hoverId) {
                                    case 94:
                                        OptionsMenu.clearOptions();
                                        Strings.clearFlags();
                                        GameCore.resetTimers();
                                        for (int m = 0; m < GameScreen2.resetFlags.length; m++) {
                                            GameScreen2.resetFlags[m] = false;
                                        }
                                        GameScreen2.flagB = false;
                                        GameScreen2.subPhase = 3;
                                        GameScreen2.saveExists = false;
                                        Strings.resetMenuItems();
                                        LevelManager.setTile(4, 83, 7, 6);
                                        GameScreen2.redraw = 1;
                                        break;
                                    case 95:
                                        GameScreen2.subPhase = 1;
                                        GameScreen2.redraw = 1;
                                        break;
                                }
                                GameScreen2.hoverId = -1;
                                break;
                            }
                        }
                    } else if (GameScreen2.subPhase == 3) {
                        // subPhase 3 waits for back or any press, then returns to subPhase 1 with
                        // command 9.
                        if (GameScreen2.backPressed) {
                            GameScreen2.queueCommand(9, 1);
                            GameScreen2.subPhase = 1;
                            GameScreen2.hoverId = -1;
                            break;
                        } else if (GameScreen2.isPointerHeld()) {
                            GameScreen2.queueCommand(9, 1);
                            GameScreen2.subPhase = 1;
                            break;
                        }
                    }
                    break;
                case 4:
                    Strings.updateHelp();
                    break;
                case 5:
                    int found1;
                    // Phase 5 has a single button, 106, and back hovers it, so both lead to the
                    // same finish.
                    if (!DialogManager.isActive()) {
                        if (GameScreen2.backPressed) {
                            GameScreen2.hoverId = 106;
                            DialogManager.closeDialog();
                            GameScreen2.queueCommand(9, 1);
                            break;
                        } else {
                            // pressedOk is true only in a frame where the pointer is down but not
                            // on the button; it is cleared at the start of each input frame and
                            // after the dialog finishes.
                            GameScreen2.pressedOk = false;
                            boolean pressed = (GameScreen2.isPointerActive() || GameScreen2.isPointerHeld()) ? true : false;
                            GameScreen2.hoverId = -1;
                            if ((found1 = MapCells.findFreeCell(4, 106, 106)) != -1) {
                                GameScreen2.hoverId = found1;
                                if (GameScreen2.isPointerHeld()) {
                                    DialogManager.closeDialog();
                                    GameScreen2.queueCommand(9, 1);
                                    break;
                                }
                            } else if (pressed) {
                                GameScreen2.pressedOk = true;
                                break;
                            }
                        }
                    } else {
                        DialogManager.updateDialog();
                        if (DialogManager.isDialogDone()) {
                            DialogManager.dismissDialog();
                            // Finishing on 106 returns to scene 3; pressedOk and hover are cleared
                            // either way.
                            if (GameScreen2.hoverId == 106) {
                                Strings.requestScene(3);
                            }
                            GameScreen2.pressedOk = false;
                            GameScreen2.hoverId = -1;
                            break;
                        }
                    }
                    break;
                case 6:
                    int found;
                    // Phase 6 asks for confirmation with 94 and 95, and back hovers 94. When the
                    // dialog finishes on 94, assets are flushed and the MIDlet's destroyApp(true)
                    // is called; 95 returns to scene 1 with menuReset set.
                    if (!DialogManager.isActive()) {
                        if (GameScreen2.backPressed) {
                            GameScreen2.hoverId = 94;
                            DialogManager.closeDialog();
                            GameScreen2.queueCommand(9, 1);
                            break;
                        } else {
                            GameScreen2.hoverId = -1;
                            if ((found = MapCells.findFreeCell(4, 94, 95)) != -1) {
                                GameScreen2.hoverId = found;
                                if (GameScreen2.isPointerHeld()) {
                                    DialogManager.closeDialog();
                                    GameScreen2.queueCommand(9, 1);
                                }
                                break;
                            }
                        }
                    } else {
                        DialogManager.updateDialog();
                        if (DialogManager.isDialogDone()) {
                            DialogManager.dismissDialog();
                            if (GameScreen2.hoverId == 94) {
                                if (GameScreen2.phase == 6) {
                                    Assets.flushAssets();
                                    GloftWWNW.instance.destroyApp(true);
                                }
                            } else if (GameScreen2.hoverId == 95 && GameScreen2.phase == 6) {
                                Strings.requestScene(1);
                                GameScreen2.menuReset = 1;
                            }
                            GameScreen2.hoverId = -1;
                            break;
                        }
                    }
                    break;
                case 7:
                    // Phase 7 also opens with a countdown but takes one step only: once timer
                    // reaches 600, progressDone[stateV] is cleared and pendingExit set. Back
                    // during it resets flagE, stateE and playingModeSlot and returns to scene 2.
                    if (GameScreen2.timerState == 0) {
                        if (GameScreen2.backPressed) {
                            GameScreen2.flagE = 0;
                            GameScreen2.stateE = -1;
                            GameScreen2.playingModeSlot = false;
                            Strings.requestScene(2);
                            GameScreen2.queueCommand(9, 1);
                            break;
                        } else {
                            GameScreen2.timer += GameScreen2.frameDelta;
                            if (GameScreen2.timer >= 600) {
                                GameScreen2.progressDone[GameScreen2.stateV] = false;
                                GameScreen2.pendingExit = true;
                                GameScreen2.timerState = 1;
                                break;
                            }
                        }
                    } else if (!DialogManager.isActive()) {
                        if (GameScreen2.backPressed) {
                            GameScreen2.hoverId = 47;
                            DialogManager.closeDialog();
                            GameScreen2.queueCommand(9, 1);
                            break;
                        } else if (GameScreen2.menuLatched) {
                            GameScreen2.playEffect(4, 79);
                            GameScreen2.hoverId = -1;
                            int res = MapCells.findFreeCell(4, 47, 47);
                            GameScreen2.hoverId = res;
                            if (GameScreen2.isPointerHeld()) {
                                if (res != -1) {
                                    DialogManager.closeDialog();
                                }
                                GameScreen2.menuLatched = false;
                            }
                        } else {
                            GameScreen2.hoverId = -1;
                            boolean searchAll = (GameScreen2.isPointerActive() || GameScreen2.isPointerHeld()) ? true : false;
                            int cx = GameScreen2.touchX;
                            int cy = GameScreen2.touchY;
                            int id = -1;
                            if (searchAll) {
                                // The back rectangle at (5, 200) is tested first, then five rows
                                // at x 33 stacked with no gap from y 35, each as high as frame 7
                                // of sprite 34. Bounds are inclusive and the first match wins, so
                                // with a 30-high frame a y of 65 belongs to row 0, not row 1.
                                int lScale = GameScreen2.sprites[34].frameHeight(5);
                                int lW = GameScreen2.sprites[34].frameWidth(5);
                                if (cx >= 5 && cx <= 5 + lW && cy >= 200 && cy <= 200 + lScale) {
                                    id = 47;
                                } else {
                                    int dScale = GameScreen2.sprites[34].frameHeight(7);
                                    int dW = GameScreen2.sprites[34].frameWidth(7);
                                    for (int m = 0; m < 5; m++) {
                                        int dy = 35 + m * dScale;
                                        if (cx >= 33 && cx <= 33 + dW && cy >= dy && cy <= dy + dScale) {
                                            id = GameScreen2.slotIds[m];
                                            break;
                                        }
                                    }
                                }
                            }
                            GameScreen2.hoverId = id;
                            // getItemSlot maps the hovered id to an item; when that is 0 or more
                            // and stateV lacks the item, a press latches the menu, queues command
                            // 16 and drops hover so no dialog closes.
                            int item = Strings.getItemSlot(GameScreen2.hoverId);
                            if (item >= 0 && !Strings.hasItem(GameScreen2.stateV, item) && GameScreen2.isPointerHeld()) {
                                GameScreen2.hoverId = -1;
                                GameScreen2.menuLatched = true;
                                GameScreen2.queueCommand(16, 1);
                            }
                            if (GameScreen2.hoverId != -1 && GameScreen2.isPointerHeld()) {
                                GameScreen2.queueCommand(9, 1);
                                DialogManager.closeDialog();
                                break;
                            }
                        }
                    } else {
                        DialogManager.updateDialog();
                        if (DialogManager.isDialogDone()) {
                            DialogManager.dismissDialog();
                            // Ids 37 to 46 map to flagE = id - 36 and stateW = id - 37; for
                            // example, 40 gives flagE 4 and stateW 3. 47 clears the selection and
                            // returns to scene 2.
                            switch (GameScreen2.hoverId) {
                                case 37:
                                    GameScreen2.flagE = 1;
                                    GameScreen2.stateW = 0;
                                    break;
                                case 38:
                                    GameScreen2.flagE = 2;
                                    GameScreen2.stateW = 1;
                                    break;
                                case 39:
                                    GameScreen2.flagE = 3;
                                    GameScreen2.stateW = 2;
                                    break;
                                case 40:
                                    GameScreen2.flagE = 4;
                                    GameScreen2.stateW = 3;
                                    break;
                                case 41:
                                    GameScreen2.flagE = 5;
                                    GameScreen2.stateW = 4;
                                    break;
                                case 42:
                                    GameScreen2.flagE = 6;
                                    GameScreen2.stateW = 5;
                                    break;
                                case 43:
                                    GameScreen2.flagE = 7;
                                    GameScreen2.stateW = 6;
                                    break;
                                case 44:
                                    GameScreen2.flagE = 8;
                                    GameScreen2.stateW = 7;
                                    break;
                                case 45:
                                    GameScreen2.flagE = 9;
                                    GameScreen2.stateW = 8;
                                    break;
                                case 46:
                                    GameScreen2.flagE = 10;
                                    GameScreen2.stateW = 9;
                                    break;
                                case 47:
                                    GameScreen2.flagE = 0;
                                    GameScreen2.stateE = -1;
                                    GameScreen2.playingModeSlot = false;
                                    Strings.requestScene(2);
                                    break;
                            }
                            GameScreen2.hoverId = -1;
                            // This runs after every finished dialog: with stateE 27 or 28, scene
                            // 10 or 11 starts and savedW takes flagE. The 47 case sets stateE to
                            // -1 first, so leaving starts no scene.
                            switch (GameScreen2.stateE) {
                                case 27:
                                    GameScreen2.playingModeSlot = true;
                                    GameScreen2.savedW = GameScreen2.flagE;
                                    GameLoop.changeScene(10, true, true);
                                    break;
                                case 28:
                                    GameScreen2.playingModeSlot = true;
                                    GameScreen2.savedW = GameScreen2.flagE;
                                    GameLoop.changeScene(11, true, true);
                                    break;
                            }
                            break;
                        }
                    }
                    break;
                case 8:
                    // Phase 8 offers cells 113 to 118; back hovers 117, which returns to scene 1
                    // with flagF cleared.
                    if (!DialogManager.isActive()) {
                        if (GameScreen2.backPressed) {
                            GameScreen2.hoverId = 117;
                            DialogManager.closeDialog();
                            GameScreen2.queueCommand(9, 1);
                            break;
                        } else {
                            GameScreen2.hoverId = -1;
                            if ((found = MapCells.findFreeCell(4, 113, 118)) != -1) {
                                GameScreen2.hoverId = found;
                                if (GameScreen2.isPointerHeld()) {
                                    DialogManager.closeDialog();
                                    GameScreen2.queueCommand(9, 1);
                                    break;
                                }
                            }
                        }
                    } else {
                        DialogManager.updateDialog();
                        if (DialogManager.isDialogDone()) {
                            // 118, 115 and 114 set flagF and reset timers; 118 sets savedW 11 and
                            // calls setSelection(0, 11) without changing scene, while 115 and 114
                            // set savedW 1 and start scene 10 or 11.
                            DialogManager.dismissDialog();
                            if (GameScreen2.hoverId == 118) {
                                GameScreen2.flagF = true;
                                GameCore.resetTimers();
                                GameScreen2.savedW = 11;
                                MenuController.setSelection(0, 11);
                            } else if (GameScreen2.hoverId == 115) {
                                GameScreen2.flagF = true;
                                GameCore.resetTimers();
                                GameScreen2.savedW = 1;
                                GameLoop.changeScene(10, true, true);
                            } else if (GameScreen2.hoverId == 114) {
                                GameScreen2.flagF = true;
                                GameCore.resetTimers();
                                GameScreen2.savedW = 1;
                                GameLoop.changeScene(11, true, true);
                            } else if (GameScreen2.hoverId == 117) {
                                GameScreen2.flagF = false;
                                Strings.requestScene(1);
                            }
                            GameScreen2.hoverId = -1;
                            break;
                        }
                    }
                    break;
                case 9:
                    // Phase 9 confirms with 94 and 95, and back hovers 94, so back takes the same
                    // path as pressing 94: options and flags are cleared and scene 7 starts. 95
                    // returns to scene 1.
                    if (!DialogManager.isActive()) {
                        if (GameScreen2.backPressed) {
                            GameScreen2.hoverId = 94;
                            GameScreen2.menuReset = 1;
                            DialogManager.closeDialog();
                            GameScreen2.queueCommand(9, 1);
                            break;
                        } else {
                            GameScreen2.hoverId = -1;
                            if ((found = MapCells.findFreeCell(4, 94, 95)) != -1) {
                                GameScreen2.hoverId = found;
                                if (GameScreen2.isPointerHeld()) {
                                    DialogManager.closeDialog();
                                    GameScreen2.queueCommand(9, 1);
                                    break;
                                }
                            }
                        }
                    } else {
                        DialogManager.updateDialog();
                        if (DialogManager.isDialogDone()) {
                            DialogManager.dismissDialog();
                            if (GameScreen2.hoverId == 94) {
                                OptionsMenu.clearOptions();
                                Strings.clearFlags();
                                GameCore.resetTimers();
                                GameLoop.changeScene(7, false, false);
                                GameScreen2.playingModeSlot = false;
                                GameScreen2.hoverId = -1;
                                break;
                            } else if (GameScreen2.hoverId == 95) {
                                GameScreen2.menuReset = 1;
                                Strings.requestScene(1);
                            }
                            GameScreen2.hoverId = -1;
                            break;
                        }
                    }
                    break;
            }
            // pendingExit comes from the countdowns in phases 2 and 7; it is consumed after the
            // switch, so OptionsMenu.setPanel(2) is called once per countdown end.
            if (GameScreen2.pendingExit) {
                GameScreen2.pendingExit = false;
                OptionsMenu.setPanel(2);
                return;
            }
        } else if (mode == 2) {
            // The static layer is rebuilt only when redraw is 1 or during a transition. Outside a
            // transition it is drawn between beginBackground and endBackground and then shown by
            // presentBackground on every frame; during one it is drawn straight each frame.
            if (GameScreen2.redraw == 1 || GameScreen2.inTransition) {
                if (!GameScreen2.inTransition) {
                    Assets.beginBackground();
                }
                if (GameScreen2.phase != 5 && GameScreen2.phase != 4) {
                    // Every phase except 4 and 5 starts from a solid fill in a fixed color; phases
                    // 4 and 5 start from cell 0 instead.
                    GameScreen2.backBuffer.setColor(-15529395);
                    GameScreen2.fillBackground(GameScreen2.backBuffer, 0, 0, Screen.width, Screen.height);
                } else {
                    MapCells.showCell(4, 0);
                }
                // Parts drawn here stay in the background until the next rebuild, so changing what
                // this switch draws needs redraw set to 1.
                switch (GameScreen2.phase) {
                    case 0:
                        MapCells.showCell(4, 119);
                        break;
                    case 1:
                        for (int i = 121; i <= 130; i++) {
                            MapCells.showCell(4, i);
                        }
                        MapCells.showCell(4, 119);
                        MapCells.showCell(4, 102);
                        MapCells.showCell(4, 103);
                        MapCells.showCell(4, 104);
                        break;
                    case 2:
                        MapCells.drawTile(4, 26);
                        break;
                    case 3:
                        if (GameScreen2.subPhase == 2) {
                            GameScreen2.drawIcon(GameScreen2.backBuffer, 4, 93);
                            GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.getString(18), 4, 96);
                            break;
                        } else if (GameScreen2.subPhase == 1) {
                            MapCells.showCell(4, 119);
                            break;
                        }
                        break;
                    case 6:
                        GameScreen2.drawIcon(GameScreen2.backBuffer, 4, 93);
                        GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.getString(25), 4, 96);
                        break;
                }
                GameScreen2.redraw = 0;
                if (!GameScreen2.inTransition) {
                    Assets.endBackground();
                }
            }
            if (!GameScreen2.inTransition) {
                Assets.presentBackground();
            }
            // Keeping redraw at 1 during a transition makes the first frame after it rebuild the
            // cached background.
            if (GameScreen2.inTransition) {
                GameScreen2.redraw = 1;
            }
            // These overlays are painted every frame on top of the background and carry the hover
            // and animation state.
            switch (GameScreen2.phase) {
                case 0:
                    // During introPhase 2, cells 102 to 104 appear one by one with introCount: 0
                    // shows 102, 1 adds 103 and 2 shows all three.
                    if (GameScreen2.introPhase == 2) {
                        int[] ids = {102, 103, 104};
                        for (int i = 0; i < ids.length; i++) {
                            if (i <= GameScreen2.introCount) {
                                MapCells.showCell(4, ids[i]);
                            }
                        }
                    }
                    MapCells.showCell(4, 119);
                    // For each item, any id of -1 is skipped. A G id of 21 is drawn as the text
                    // pendingStr, which mode 0 fills with the progress string; other G ids are
                    // drawn as tiles.
                    for (int i = 0; i < GameScreen2.itemCount; i++) {
                        if (GameScreen2.itemIds[i] >= 0) {
                            MapCells.showCell(4, GameScreen2.itemIds[i]);
                        }
                        if (GameScreen2.itemIdsF[i] >= 0) {
                            GameScreen2.drawText(GameScreen2.backBuffer, null, 4, GameScreen2.itemIdsF[i], false, 0, 0);
                        }
                        if (GameScreen2.itemIdsE[i] >= 0) {
                            MapCells.showCell(4, GameScreen2.itemIdsE[i]);
                        }
                        if (GameScreen2.itemIdsG[i] >= 0) {
                            if (GameScreen2.itemIdsG[i] == 21) {
                                GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.pendingStr, 4, GameScreen2.itemIdsG[i]);
                            } else {
                                MapCells.drawTile(4, GameScreen2.itemIdsG[i]);
                            }
                        }
                    }
                    break;
                case 1:
                    MapCells.showCell(4, 102);
                    MapCells.showCell(4, 103);
                    MapCells.showCell(4, 104);
                    MapCells.showCell(4, 119);
                    MapCells.drawTile(4, 120);
                    for (int i = 0; i < GameScreen2.itemCount; i++) {
                        if (GameScreen2.itemIds[i] >= 0) {
                            GameScreen2.drawMenuItem(GameScreen2.backBuffer, GameScreen2.itemIds[i], DialogManager.getButtonState(GameScreen2.hoverId == GameScreen2.itemIds[i]), GameScreen2.hoverId == GameScreen2.itemIds[i]);
                        }
                        if (GameScreen2.itemIdsF[i] >= 0) {
                            GameScreen2.drawHud(GameScreen2.itemIdsF[i], GameScreen2.hoverId == GameScreen2.itemIds[i]);
                        }
                        if (GameScreen2.itemIdsE[i] >= 0) {
                            MapCells.showCell(4, GameScreen2.itemIdsE[i]);
                        }
                        if (GameScreen2.itemIdsG[i] >= 0) {
                            if (GameScreen2.itemIdsG[i] == 21) {
                                GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.pendingStr, 4, GameScreen2.itemIdsG[i]);
                            } else {
                                MapCells.drawTile(4, GameScreen2.itemIdsG[i]);
                            }
                        }
                    }
                    // While the hold countdown runs, effect 10 plays and effect 12 is added above
                    // 1000, the first half of the 2000 countdown set in phase 1.
                    if (GameScreen2.selectHeld && GameScreen2.holdTimer > 0) {
                        GameScreen2.playEffect(4, 10);
                        if (GameScreen2.holdTimer > 1000) {
                            GameScreen2.playEffect(4, 12);
                        }
                        MapCells.showCell(4, 10);
                        break;
                    }
                    break;
                case 2:
                    // spr is the pitch between the two mode buttons, equal to rowY in the hit
                    // test. The hovered button uses frame 7 and the other frame 6; the back
                    // rectangle uses frame 5 when hovered, else 4.
                    int dScale2 = GameScreen2.sprites[34].frameHeight(7);
                    int spr = dScale2 + GameScreen2.sprites[52].frameHeight(0);
                    if (GameScreen2.hoverId == 27) {
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 7, 78, 75, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 78, 75 + spr, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 4, 5, 200, 0, 0, 0);
                    } else if (GameScreen2.hoverId == 28) {
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 7, 78, 75 + spr, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 78, 75, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 4, 5, 200, 0, 0, 0);
                    } else if (GameScreen2.hoverId == 29) {
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 78, 75 + spr, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 78, 75, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 5, 5, 200, 0, 0, 0);
                    } else {
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 78, 75, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 78, 75 + spr, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 4, 5, 200, 0, 0, 0);
                    }
                    GameScreen2.cellSprite.drawString(GameScreen2.backBuffer, Assets.getText(2, 0), 200, 93, 3);
                    int nextY = 75 + spr;
                    GameScreen2.cellSprite.drawString(GameScreen2.backBuffer, Assets.getText(3, 0), 200, nextY + 18, 3);
                    // idx0 works out to 75 and idx1 to 75 + spr, the tops of the two buttons, so
                    // the frame-3 marks for unavailable modes land 18 below each top, level with
                    // the labels.
                    int idx0 = nextY - spr;
                    if (!Strings.isModeAvailable(0)) {
                        GameScreen2.sprites[52].paintFrame(GameScreen2.backBuffer, 3, 200, idx0 + 18, 0, 0, 0);
                    }
                    int idx1 = idx0 + spr;
                    if (!Strings.isModeAvailable(3)) {
                        GameScreen2.sprites[52].paintFrame(GameScreen2.backBuffer, 3, 200, idx1 + 18, 0, 0, 0);
                        break;
                    }
                    break;
                case 3:
                    // subPhase 0 and 1 draw the same button list, and 85 is added only after the
                    // slide-in ends. The label reads string 33 when soundOn is set, 78 when only
                    // musicOn is set, else 35, one text for each state a press on 80 steps
                    // through.
                    if (GameScreen2.subPhase == 1 || GameScreen2.subPhase == 0) {
                        MapCells.showCell(4, 119);
                        GameScreen2.drawButton(GameScreen2.backBuffer, 4, 80, DialogManager.getButtonState(GameScreen2.hoverId == 80));
                        GameScreen2.drawButton(GameScreen2.backBuffer, 4, 81, DialogManager.getButtonState(GameScreen2.hoverId == 81));
                        GameScreen2.textBuffer.delete(0, GameScreen2.textBuffer.length());
                        GameScreen2.textBuffer.append(GameScreen2.getString(112));
                        GameScreen2.textBuffer.append(": ");
                        if (GameScreen2.soundOn) {
                            GameScreen2.textBuffer.append(GameScreen2.getString(33));
                        } else if (GameScreen2.musicOn) {
                            GameScreen2.textBuffer.append(GameScreen2.getString(78));
                        } else {
                            GameScreen2.textBuffer.append(GameScreen2.getString(35));
                        }
                        GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.textBuffer.toString(), 4, 86);
                        // Button 83 can show its active state only while saveExists is true.
                        GameScreen2.drawButton(GameScreen2.backBuffer, 4, 83, GameScreen2.saveExists && DialogManager.getButtonState(GameScreen2.hoverId == 83));
                        MapCells.drawTile(4, 89);
                        // Icon 12 is drawn on 83 while there is no save, only once the slide-in is
                        // over.
                        if (!GameScreen2.saveExists && GameScreen2.subPhase == 1) {
                            GameScreen2.drawIcon(GameScreen2.backBuffer, 4, 12);
                        }
                        GameScreen2.drawButton(GameScreen2.backBuffer, 4, 84, DialogManager.getButtonState(GameScreen2.hoverId == 84));
                        MapCells.drawTile(4, 90);
                        GameScreen2.drawButton(GameScreen2.backBuffer, 4, 82, DialogManager.getButtonState(GameScreen2.hoverId == 82));
                        MapCells.drawTile(4, 88);
                        if (GameScreen2.subPhase != 0) {
                            GameScreen2.drawButton(GameScreen2.backBuffer, 4, 85, DialogManager.getButtonState(GameScreen2.hoverId == 85));
                            break;
                        }
                    } else if (GameScreen2.subPhase == 2) {
                        Strings.drawConfirm();
                    } else if (GameScreen2.subPhase == 3) {
                        MapCells.showCell(4, 97);
                        MapCells.drawTile(4, 98);
                        // Tile 99 follows bit 512 of clockMs, so it is shown and hidden for 512
                        // units in turn.
                        if ((GameScreen2.clockMs & 512) != 0) {
                            MapCells.drawTile(4, 99);
                            break;
                        }
                    }
                    break;
                case 4:
                    Strings.drawHelp();
                    break;
                case 5:
                    // Field 11 of cell 107 is set to -1 on every paint before fields 2, 3, 5, 6, 9
                    // and 10 position bootData, so that entry needs at least 12 shorts.
                    LevelManager.setTile(4, 107, 11, -1);
                    short[] info = GameScreen2.cellData[4][107];
                    GameScreen2.drawTextBox(GameScreen2.backBuffer, GameScreen2.bootData, info[2], info[3], info[5], info[6], info[9], info[10], 4, 107);
                    MapCells.drawTile(4, 109);
                    GameScreen2.drawButton(GameScreen2.backBuffer, 4, 106, DialogManager.getButtonState(GameScreen2.hoverId == 106));
                    break;
                case 6:
                    Strings.drawConfirm();
                    break;
                case 7:
                    Strings.drawSlotList();
                    break;
                case 8:
                    GameScreen2.drawButton(GameScreen2.backBuffer, 4, 117, DialogManager.getButtonState(GameScreen2.hoverId == 117));
                    int dScale = GameScreen2.sprites[34].frameHeight(7);
                    int spr2 = dScale + GameScreen2.sprites[52].frameHeight(0);
                    // Three buttons at x 8 sit at y 35, 35 + spr2 and 35 + 2 × spr2, in the order
                    // 118, 115, 114, and the hovered one uses frame 7. Labels sit 20 below each
                    // top at x 110.
                    if (GameScreen2.hoverId == 118) {
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 7, 8, 35, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 8, spr2 + 35, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 8, 35 + (spr2 << 1), 0, 0, 0);
                    } else if (GameScreen2.hoverId == 115) {
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 7, 8, spr2 + 35, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 8, 35, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 8, 35 + (spr2 << 1), 0, 0, 0);
                    } else if (GameScreen2.hoverId == 114) {
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 7, 8, 35 + (spr2 << 1), 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 8, 35, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 8, spr2 + 35, 0, 0, 0);
                    } else {
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 8, 35, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 8, spr2 + 35, 0, 0, 0);
                        GameScreen2.sprites[34].paintFrame(GameScreen2.backBuffer, 6, 8, 35 + (spr2 << 1), 0, 0, 0);
                    }
                    GameScreen2.cellSprite.drawString(GameScreen2.backBuffer, Assets.getText(1, 11), 110, 55, 3);
                    int yGO = 35 + spr2;
                    GameScreen2.cellSprite.drawString(GameScreen2.backBuffer, Assets.getText(2, 0), 110, yGO + 20, 3);
                    int yConv = yGO + spr2;
                    GameScreen2.cellSprite.drawString(GameScreen2.backBuffer, Assets.getText(3, 0), 110, yConv + 20, 3);
                    break;
                case 9:
                    GameScreen2.drawIcon(GameScreen2.backBuffer, 4, 93);
                    GameScreen2.drawText(GameScreen2.backBuffer, null, 4, 100);
                    GameScreen2.drawButton(GameScreen2.backBuffer, 4, 94, DialogManager.getButtonState(GameScreen2.hoverId == 94));
                    GameScreen2.drawButton(GameScreen2.backBuffer, 4, 95, DialogManager.getButtonState(GameScreen2.hoverId == 95));
                    break;
            }
        } else if (mode == 0) {
            // Pauses 900 ms before flushing; any exception, including an interrupt of the sleep,
            // is ignored and setup continues.
            try {
                Thread.sleep(900);
                Assets.flushAssets();
                Assets.flushAssets();
            } catch (Exception ex) {
            }
            GameScreen2.timerBase = 0;
            GameScreen2.resetInput();
            GameScreen2.menuReset = 1;
            GameScreen2.pendingExit = false;
            // Layer 4 goes through restoreLayer, the same call the boot parsing makes after each
            // layer, before this setup edits its cells.
            LevelManager.restoreLayer(4);
            GameCore.loadRecord();
            if (GameScreen2.recordData != null) {
                // Only the first byte of recordData is read: 1 sets flagsSet and anything else
                // clears it. With no record, flagsSet keeps its value.
                GameScreen2.flagsSet = GameScreen2.readByte(GameScreen2.recordData, 0) == 1;
            }
            // saveExists copies OptionsMenu.hasSave() on every entry. When it is true, mode 2 is set
            // and saved game data is reloaded before the progress text below is built.
            GameScreen2.saveExists = OptionsMenu.hasSave();
            if (GameScreen2.saveExists) {
                OptionsMenu.setMode(2);
                GameCore.initGameArrays();
                GameCore.loadSaveData();
            }
            // Licence.isTrial() decides only whether the entry added with 7, 6, 22 appears.
            boolean displayOk = Licence.isTrial();
            GameScreen2.inputLocked = false;
            GameScreen2.playingModeSlot = false;
            GameScreen2.flagF = false;
            GameScreen2.rearmed = false;
            // Eleven slots exceed the at most seven add calls below, so itemCount stays under the
            // array length.
            GameScreen2.itemTypes = new int[11];
            GameScreen2.itemIds = new int[11];
            GameScreen2.itemIdsE = new int[11];
            GameScreen2.itemIdsF = new int[11];
            GameScreen2.itemIdsG = new int[11];
            GameScreen2.itemCount = 0;
            GameScreen2.menuLatched = false;
            Strings.addMenuEntry(0, 2, 16);
            if (GameScreen2.saveExists) {
                // Progress is the share of true cells in the 5 by 5 levelGrid, in whole percent: 7
                // of 25 done gives 700 / 25 = 28. With levelGrid null it stays 0.
                int progress = 0;
                if (GameScreen2.levelGrid != null) {
                    int total = 0;
                    int done = 0;
                    for (int g1 = 0; g1 < 5; g1++) {
                        for (int g2 = 0; g2 < 5; g2++) {
                            total++;
                            if (GameScreen2.levelGrid[g1][g2]) {
                                done++;
                            }
                        }
                    }
                    if (total > 0) {
                        progress = (done * 100) / total;
                    }
                }
                // The string id comes from field 11 of cell 21 in layer 4. Only the first "YYY" is
                // replaced; a string without it is used as is.
                GameScreen2.pendingStr = GameScreen2.getString(GameScreen2.cellData[4][21][11]);
                String converted = GameScreen2.pendingStr;
                String needle = "YYY";
                int idx = GameScreen2.pendingStr.indexOf(needle);
                GameScreen2.textBuffer.delete(0, GameScreen2.textBuffer.length());
                GameScreen2.textBuffer.append(converted);
                if (idx < 0) {
                    GameScreen2.pendingStr = GameScreen2.textBuffer.toString();
                } else {
                    // replace the placeholder with the completion percentage
                    GameScreen2.textBuffer.delete(idx, idx + 3);
                    GameScreen2.textBuffer.insert(idx, progress);
                    GameScreen2.pendingStr = GameScreen2.textBuffer.toString();
                }
                // The 21 passed here is the id mode 2 paints with pendingStr, so the progress text
                // shows on this entry.
                GameScreen2.addDetailedEntry(1, 3, 18, -1, 21);
            } else {
                Strings.addMenuEntry(1, 3, 17);
            }
            // When mode select is closed, cell 4 gets 6 in field 7 and the detailed entry is added
            // with 12, the same id the intro stores as menuIdsB[2]; otherwise cell 4 is restored.
            if (Strings.isModeSelectOpen()) {
                LevelManager.restoreCell(4, 4);
                Strings.addMenuEntry(2, 4, 20);
            } else {
                LevelManager.setTile(4, 4, 7, 6);
                GameScreen2.addDetailedEntry(2, 4, 19, 12, -1);
            }
            Strings.addMenuEntry(3, 5, -1);
            Strings.addMenuEntry(4, 15, -1);
            if (displayOk) {
                Strings.addMenuEntry(7, 6, 22);
            }
            Strings.addMenuEntry(6, 8, -1);
            GameScreen2.stateE = 0;
            GameScreen2.flagE = 0;
            // nextFlag picks where the menu reopens. Values 2, 3 and 4 jump straight to a
            // sub-screen, playIntro plays the intro, and otherwise phase 1 is set directly. nextFlag
            // is cleared below, so the choice applies once.
            if (GameScreen2.nextFlag == 2) {
                GameScreen2.playIntro = false;
                Strings.requestScene(8);
            } else if (GameScreen2.nextFlag == 4) {
                GameScreen2.playIntro = false;
                int target;
                switch (GameScreen2.stateV) {
                    case 0:
                        target = 27;
                        break;
                    case 3:
                        target = 28;
                        break;
                    default:
                        target = -1;
                        break;
                }
                GameScreen2.stateE = target;
                Strings.requestScene(7);
                DialogManager.dismissDialog();
            } else if (GameScreen2.nextFlag == 3) {
                GameScreen2.playIntro = false;
                Strings.requestScene(2);
            } else if (GameScreen2.playIntro) {
                // The intro creates four cursors on sprite 34 and four rows with ids 2, 3, 4 and
                // 6. B and C companions default to -1, meaning none, and A is set for every row.
                GameScreen2.playIntro = false;
                GameScreen2.introPhase = 1;
                GameScreen2.introCount = 0;
                GameScreen2.introSpeed = 10;
                GameScreen2.cursors = new Cursor[4];
                for (int i = 0; i < GameScreen2.cursors.length; i++) {
                    GameScreen2.cursors[i] = new Cursor(GameScreen2.sprites[34], 0, 0);
                    GameScreen2.cursors[i].setAnim(0, 1);
                }
                GameScreen2.menuIds = new int[4];
                GameScreen2.menuIdsB = new int[4];
                GameScreen2.menuIdsA = new int[4];
                GameScreen2.menuIdsC = new int[4];
                for (int i = 0; i < 4; i++) {
                    GameScreen2.menuIdsB[i] = -1;
                    GameScreen2.menuIdsC[i] = -1;
                }
                GameScreen2.menuIds[0] = 2;
                GameScreen2.menuIdsA[0] = 16;
                GameScreen2.menuIds[1] = 3;
                if (GameScreen2.saveExists) {
                    GameScreen2.menuIdsA[1] = 18;
                    GameScreen2.menuIdsC[1] = 21;
                } else {
                    GameScreen2.menuIdsA[1] = 17;
                }
                GameScreen2.menuIds[2] = 4;
                if (Strings.isModeSelectOpen()) {
                    GameScreen2.menuIdsA[2] = 20;
                } else {
                    GameScreen2.menuIdsB[2] = 12;
                    GameScreen2.menuIdsA[2] = 19;
                }
                GameScreen2.menuIds[3] = 6;
                GameScreen2.menuIdsA[3] = 22;
                // All main cells and B companions get one shared field-2 value, de0 = field 2 of
                // cell 2 plus xOffset; A and C companions share de1 from cell 16 the same way.
                // Example: field 2 of cell 2 at 40 with xOffset 200 puts all of them at 240.
                int j = GameScreen2.menuIds[0];
                int de0 = GameScreen2.cellData[4][j][2] + GameScreen2.xOffset;
                for (int i = 0; i < GameScreen2.menuIds.length; i++) {
                    LevelManager.setTile(4, GameScreen2.menuIds[i], 2, de0);
                    if (GameScreen2.menuIdsB[i] >= 0) {
                        LevelManager.setTile(4, GameScreen2.menuIdsB[i], 2, de0);
                    }
                }
                j = GameScreen2.menuIdsA[0];
                int de1 = GameScreen2.cellData[4][j][2] + GameScreen2.xOffset;
                for (int i = 0; i < GameScreen2.menuIds.length; i++) {
                    LevelManager.setTile(4, GameScreen2.menuIdsA[i], 2, de1);
                    if (GameScreen2.menuIdsC[i] >= 0) {
                        LevelManager.setTile(4, GameScreen2.menuIdsC[i], 2, de1);
                    }
                }
                Strings.requestScene(0);
            } else {
                // Without an intro, phase is set directly instead of through requestScene.
                GameScreen2.phase = 1;
            }
            // Command 5 is queued on each entry; clearing nextFlag makes the reopen choice apply
            // once, and redraw 1 makes the first paint rebuild the background.
            GameScreen2.queueCommand(5, 1);
            GameScreen2.nextFlag = 0;
            GameScreen2.redraw = 1;
        } else if (mode == 3) {
            // Drops references built in mode 0 so their memory can be reclaimed; a failing flush
            // is ignored.
            GameScreen2.bootData = null;
            GameScreen2.cursors = null;
            GameScreen2.menuIdsA = null;
            GameScreen2.menuIds = null;
            GameScreen2.menuIdsB = null;
            GameScreen2.menuIdsC = null;
            GameScreen2.itemIdsE = null;
            GameScreen2.itemIdsG = null;
            GameScreen2.pendingStr = null;
            try {
                Assets.flushAssets();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Records a scene change rather than performing it, setting switchReady last. With flag true,
     * pendingSwitch is 1 and the target and flag2 go into nextScene and nextSceneArg; otherwise
     * pendingSwitch holds the target itself. Example: changeScene(10, true, true) stores 1, 10 and
     * true. Leaving a scene for which isOverlayState holds sets inOverlay, and a target of 5 then
     * also sets playIntro, which mode 0 of updateGame reads.
     */
    public static void changeScene(int scene, boolean flag, boolean flag2) {
        GameScreen2.transition = -1;
        if (GameLoop.isOverlayState(GameScreen2.currentScene)) {
            GameScreen2.inOverlay = true;
            if (scene == 5) {
                GameScreen2.playIntro = true;
            }
        } else {
            GameScreen2.inOverlay = false;
        }
        GameScreen.resetView();
        if (flag) {
            GameScreen2.pendingSwitch = 1;
            GameScreen2.nextScene = scene;
            GameScreen2.nextSceneArg = flag2;
        } else {
            GameScreen2.pendingSwitch = scene;
        }
        GameScreen2.switchReady = true;
    }

    /**
     * True only for scene ids 9, 10, 11 and 14.
     */
    public static boolean isOverlayState(int stateId) {
        return stateId == 9 || stateId == 14 || stateId == 10 || stateId == 11;
    }

    /**
     * Advances progress[col] by one only when the caller passes its current value and that value
     * is below 9, so stale calls do nothing and 9 is the cap. Example: with progress[2] = 4,
     * advanceProgress(2, 4) gives 5 and sets progressDone[2]; repeating the call leaves 5.
     */
    public static void advanceProgress(int col, int val) {
        if (GameScreen2.progress[col] == val && val < 9) {
            GameScreen2.progress[col] = val + 1;
            GameScreen2.progressDone[col] = true;
        }
    }

    /**
     * Boot loader, by mode: 0 prepares the first boot sprite and empty layer tables, 1 runs one
     * heavy step each time bootTimer reaches 3000, 2 paints the current step, and 3 swaps the boot
     * sprites for the font sprite. bootTimer is not advanced here.
     */
    public static void runLoadPhase(int mode) {
        if (mode == 0) {
            // A failed image load is ignored and leaves cachedImage as it was; bootStep 1 later
            // draws it.
            try {
                GameScreen2.cachedImage = Image.createImage("/gameloft_logo.png");
            } catch (Exception ex) {
            }
            GameScreen2.bootStep = 0;
            // Both tables get 18 layer slots, filled by the layer parsing in mode 1, step 0.
            GameScreen2.baseTiles = new short[18][][];
            GameScreen2.cellData = new short[18][][];
            for (int i = 0; i < 18; i++) {
                GameScreen2.baseTiles[i] = null;
                GameScreen2.cellData[i] = null;
            }
            GameScreen2.bootSprites[1] = new Sprite();
            GameScreen2.loadAsset("/7");
            byte[] d = GameScreen2.readAsset(1);
            GameScreen2.bootSprites[1].load(d, 0);
            GameScreen2.bootSprites[1].initModules(0, 0, -1, -1);
            GameScreen2.flushSprites();
            System.gc();
            GameScreen2.resetInput();
        } else if (mode == 1) {
            // Each step waits until bootTimer reaches 3000 and then resets it, so steps 0 and 1
            // are at least 3000 units apart.
            if (GameScreen2.bootTimer >= 3000) {
                switch (GameScreen2.bootStep) {
                    case 0:
                        GameScreen2.bootSprites[0] = new Sprite();
                        GameScreen2.loadAsset("/7");
                        byte[] d = GameScreen2.readAsset(0);
                        GameScreen2.bootSprites[0].load(d, 0);
                        GameScreen2.bootSprites[0].initModules(0, 0, -1, -1);
                        GameScreen2.bootSprites[0].buildImages();
                        GameScreen2.flushSprites();
                        System.gc();
                        GameScreen2.loadIndex("/0");
                        // 23 stream slots and flags are allocated before the four parts of "/5"
                        // are loaded into them.
                        GameScreen2.streams = new ByteArrayInputStream[23];
                        GameScreen2.streamFlags = new byte[23];
                        for (int s = 0; s < 4; s++) {
                            GameScreen2.loadAssetPart("/5", s);
                        }
                        GameScreen2.loadAsset("/3");
                        // Each of the 18 layers in "/3" is parsed in two passes: the first counts
                        // entries, the second copies each entry's shorts into baseTiles.
                        for (int layer = 0; layer < 18; layer++) {
                            int l = layer;
                            byte[] ids = GameScreen2.readAsset(layer);
                            int count = 0;
                            // each entry: 8 header bytes, then a length short followed by that many shorts
                            for (int pos = 0; pos < ids.length; pos += 8, pos += GameScreen2.readShort(ids, pos) + 1 << 1) {
                                count++;
                            }
                            int p = 0;
                            GameScreen2.baseTiles[l] = new short[count][];
                            GameScreen2.cellData[l] = new short[count][];
                            for (int e = 0; e < count; e++) {
                                // len = 5 + n shorts matches that stride: four header shorts, the
                                // length and n values, so for n = 3 the copy reads 8 shorts, 16
                                // bytes. cellData gets arrays of the same lengths, left zero here.
                                int len = 5 + GameScreen2.readShort(ids, p + 8);
                                GameScreen2.baseTiles[l][e] = new short[len];
                                GameScreen2.cellData[l][e] = new short[len];
                                short[] s = GameScreen2.baseTiles[l][e];
                                for (int j = 0; j < len; j++) {
                                    s[j] = GameScreen2.readShort(ids, p);
                                    p += 2;
                                }
                                int cellFlags;
                                // For entries whose first short is 1 and whose s[6] is 0 or more,
                                // an s[7] of -3 or -2 folds into bit 1024 or 512 of s[6], and s[7]
                                // becomes 0 whatever it held. Example: s[6] = 5 and s[7] = -2 give
                                // s[6] = 517.
                                if (s[0] == 1 && (cellFlags = s[6]) >= 0) {
                                    switch (s[7]) {
                                        case -3:
                                            cellFlags |= 1024;
                                            break;
                                        case -2:
                                            cellFlags |= 512;
                                            break;
                                    }
                                    s[7] = 0;
                                    s[6] = (short) cellFlags;
                                }
                            }
                            // restoreLayer runs once all base entries of the layer exist.
                            LevelManager.restoreLayer(l);
                        }
                        GameScreen2.flushSprites();
                        System.gc();
                        GameScreen2.bootStep = 1;
                        break;
                    case 1:
                        // Step 1 requests scene 3 through the flagged path, so nextScene becomes 3
                        // and pendingSwitch 1.
                        GameLoop.changeScene(3, true, false);
                        break;
                }
                GameScreen2.bootTimer = 0;
            }
        } else if (mode == 2) {
            // bootStep 0 paints boot sprite 1 centered on white; bootStep 1 paints cachedImage on
            // black as a 400 by 240 region with transform 5, which MIDP defines as a 90-degree
            // rotation.
            switch (GameScreen2.bootStep) {
                case 0:
                    GameScreen2.backBuffer.setColor(16777215);
                    GameScreen2.fillBackground(GameScreen2.backBuffer, 0, 0, Screen.width, Screen.height);
                    GameScreen2.bootSprites[1].paintFrame(GameScreen2.backBuffer, 0, Screen.width >> 1, Screen.height >> 1, 0, 0, 0);
                    break;
                case 1:
                    GameScreen2.backBuffer.setColor(0);
                    GameScreen2.fillBackground(GameScreen2.backBuffer, 0, 0, Screen.width, Screen.height);
                    GameScreen2.backBuffer.drawRegion(GameScreen2.cachedImage, 0, 0, 400, 240, 5, 0, 0, 0);
                    break;
            }
        } else if (mode == 3) {
            // Boot sprites are released before the font loads. The character map is attached and
            // the archive flushed before prepareFrames, and cellSprite then refers to the same
            // font sprite.
            Sprite.clearCache();
            Sprite.setCacheLimit(0, 300);
            GameScreen2.bootSprites[1].release();
            GameScreen2.bootSprites[1] = null;
            GameScreen2.bootSprites[0].release();
            GameScreen2.bootSprites[0] = null;
            GameScreen2.loadAsset("/2");
            byte[] d = GameScreen2.readAsset(0);
            GameScreen2.fontSprite = new Sprite();
            GameScreen2.fontSprite.load(d, 0);
            short[] map = (short[]) GameScreen2.readObject(2);
            GameScreen2.fontSprite.setCharMap(map);
            GameScreen2.flushSprites();
            System.gc();
            GameScreen2.fontSprite.prepareFrames(0);
            GameScreen2.fontSprite.markReady();
            GameScreen2.cellSprite = GameScreen2.fontSprite;
            GameScreen2.finishLoad();
        }
    }

    /**
     * Resets input, then runs scene setup once per arrival in scenes 9, 10 or 11, guarded by
     * transitionDone and by a list of sub-states for each scene; other scenes only get the input
     * reset.
     */
    public static void prepareScene() {
        GameScreen2.resetInput();
        if (GameScreen2.currentScene == 9) {
            // Scene 9 also clears overlayActive, dismisses the dialog and has Cursor update layer
            // 0 into backBuffer.
            if (!GameScreen2.transitionDone && (GameScreen2.gameState == 0 || GameScreen2.gameState == 1 || GameScreen2.gameState == 2 || GameScreen2.gameState == 3 || GameScreen2.gameState == 4 || GameScreen2.gameState == 5 || GameScreen2.gameState == 6 || GameScreen2.gameState == 8 || GameScreen2.gameState == 12 || GameScreen2.gameState == 16 || GameScreen2.gameState == 15)) {
                GameScreen2.overlayActive = false;
                DialogManager.dismissDialog();
                MenuController.setupMenu();
                GameScreen2.transitionDone = true;
                Cursor.layerImages[0][0].getGraphics();
                Cursor.updateLayer(GameScreen2.backBuffer, 0, 0, 0);
            }
        } else if (GameScreen2.currentScene == 10) {
            if (!GameScreen2.transitionDone && (GameScreen2.sceneTenState == 0 || GameScreen2.sceneTenState == 1 || GameScreen2.sceneTenState == 6)) {
                GameScreen2.transitionDone = true;
                MenuController.setupMenu();
            }
        } else if (GameScreen2.currentScene == 11) {
            if (!GameScreen2.transitionDone && (GameScreen2.sceneElevenState == 0 || GameScreen2.sceneElevenState == 1 || GameScreen2.sceneElevenState == 2 || GameScreen2.sceneElevenState == 3)) {
                GameScreen2.transitionDone = true;
                MenuController.setupMenu();
                Input.refresh();
            }
        }
    }

    /**
     * Clears staging state. stageItems becomes null, so preloadResource, which reads
     * stageItems.length, can only run after it is assigned again.
     */
    public static void resetLevelData() {
        GameScreen2.stageItems = null;
        GameScreen2.stageCount = 0;
        GameScreen2.stageData = null;
        GameScreen2.stageCursor = 0;
        GameScreen2.stageBusy = false;
        GameScreen2.stageIndex = 0;
        GameScreen2.stageOffset = 0;
        GameScreen2.stageTotal = 0;
        GameScreen2.stageDone = false;
    }
}
