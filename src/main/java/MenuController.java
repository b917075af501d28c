/**
 * Runs a pause-style menu whose state lives entirely in static fields of GameScreen2. setupMenu
 * fills a command table of up to ten entries. drawMenu paints the current menuState into
 * backBuffer: 1 is the command list, 2 a sub-screen, 3 a confirmation and 4 help. updateMenu works
 * in two phases each frame: while no dialog is active, pointer input picks selectedItem and
 * pendingCommand, and a committing press calls DialogManager.closeDialog; then updateDialog runs
 * until isDialogDone, and only then is the chosen action carried out. A separate dirty-rectangle
 * path queues sprites with addSprite and flushes them with repaintSprites, between allocSprites
 * and freeSprites, while unlockLevels and isUnlocked read and raise per-stage star counts.
 */
public final class MenuController {
    /**
     * Adds no state of its own; it passes the current stage and selected index, together with the
     * given type, to GameScreen2.recordScore.
     */
    public static void sendCommand(int commandType) {
        GameScreen2.recordScore(GameScreen2.currentStage, GameScreen2.selectedIndex, commandType);
    }

    /**
     * Maps five rows (index 0 to 4) and difficulty codes 11, 12 and 13 to the values 11 to 25,
     * three per row starting at 11 + 3 * index; any other difficulty falls back to the row's first
     * value. For example, index 2 with difficulty 13 gives 17 + 2 = 19, and index 4 with
     * difficulty 99 gives 23.
     */
    public static void setSelection(int index, int difficulty) {
        // -1 is the marker tested after the switch: an index outside 0 to 4 leaves it in place, so
        // no scene change happens.
        GameScreen2.selection = -1;
        switch (index) {
            case 0:
                switch (difficulty) {
                    default:
                        GameScreen2.selection = 11;
                        break;
                    case 11:
                        GameScreen2.selection = 11;
                        break;
                    case 12:
                        GameScreen2.selection = 12;
                        break;
                    case 13:
                        GameScreen2.selection = 13;
                        break;
                }
                break;
            case 1:
                switch (difficulty) {
                    default:
                        GameScreen2.selection = 14;
                        break;
                    case 11:
                        GameScreen2.selection = 14;
                        break;
                    case 12:
                        GameScreen2.selection = 15;
                        break;
                    case 13:
                        GameScreen2.selection = 16;
                        break;
                }
                break;
            case 2:
                switch (difficulty) {
                    default:
                        GameScreen2.selection = 17;
                        break;
                    case 11:
                        GameScreen2.selection = 17;
                        break;
                    case 12:
                        GameScreen2.selection = 18;
                        break;
                    case 13:
                        GameScreen2.selection = 19;
                        break;
                }
                break;
            case 3:
                switch (difficulty) {
                    default:
                        GameScreen2.selection = 20;
                        break;
                    case 11:
                        GameScreen2.selection = 20;
                        break;
                    case 12:
                        GameScreen2.selection = 21;
                        break;
                    case 13:
                        GameScreen2.selection = 22;
                        break;
                }
                break;
            case 4:
                switch (difficulty) {
                    default:
                        GameScreen2.selection = 23;
                        break;
                    case 11:
                        GameScreen2.selection = 23;
                        break;
                    case 12:
                        GameScreen2.selection = 24;
                        break;
                    case 13:
                        GameScreen2.selection = 25;
                        break;
                }
                break;
        }
        // Scene 9 is reloaded with both flags true only when some row matched.
        if (GameScreen2.selection != -1) {
            GameLoop.changeScene(9, true, true);
        }
    }

    public static void setupMenu() {
        // In game states 8 and 3, the last key code is stashed, with only its low 8 bits kept by
        // the byte cast, so that handleBack can queue it again once the menu closes.
        if (Assets.getGameState() == 8 || Assets.getGameState() == 3) {
            GameScreen2.pendingKey = (byte) GameScreen2.keyCodeLast;
        }
        // flagFinished is raised only in scene 9; handleBack lowers it again when the menu is left
        // in that scene.
        if (GameScreen2.currentScene == 9) {
            GameScreen2.flagFinished = true;
        }
        // Resetting the count makes addCommand refill from slot 0. Old entries past the new count
        // stay in the arrays, but every loop stops at commandCount.
        GameScreen2.commandCount = 0;
        // The full table has seven entries, with types 1, 2, 3 or 4, 5, 6, 7 and 8. The demo table
        // has six entries, with types 1, 2, 5, 6, 7 and 8 and ids 33 to 36. An argument of -1
        // makes drawMenu draw no tile for that row.
        if (!GameScreen2.isDemo) {
            addCommand(1, 0, 11);
            addCommand(2, 1, 12);
            // hasBonus chooses type 4 with id 8 over type 3 with id 6; updateMenu sends both types
            // to confirmation state 3.
            if (GameScreen2.hasBonus) {
                addCommand(4, 8, 19);
            } else {
                addCommand(3, 6, 17);
            }
            addCommand(5, 2, 13);
            addCommand(6, 3, 14);
            addCommand(7, 4, -1);
            addCommand(8, 5, -1);
        } else {
            addCommand(1, 33, 39);
            addCommand(2, 34, 40);
            addCommand(5, 35, 41);
            addCommand(6, 36, 42);
            addCommand(7, 4, -1);
            addCommand(8, 5, -1);
        }
        // Starting in state 1 with selectedItem -1 shows the command list with no button
        // highlighted.
        GameScreen2.menuState = 1;
        GameScreen2.selectedItem = -1;
        Assets.flushAssets();
        GameScreen2.resetInput();
    }

    /**
     * Leaves the menu. It requeues any stashed key once, then restores the scene: in scene 9 it
     * clears the layers, lowers flagFinished and asks for a redraw with redrawState 1; in scene 11
     * it clears the layers and pushes backBuffer to layer 0. Other scenes only get transitionDone
     * lowered.
     */
    private static void handleBack() {
        // Assets are flushed only when the low byte of the last key code is 8.
        if ((GameScreen2.keyCodeLast & 255) == 8) {
            Assets.flushAssets();
        }
        if (GameScreen2.pendingKey >= 0) {
            // Setting pendingKey back to -1 right after queueing makes sure the stashed key is
            // delivered only once; a negative value means nothing is stashed.
            GameScreen2.queueCommand(GameScreen2.pendingKey, 1);
            GameScreen2.pendingKey = (byte) -1;
        }
        GameScreen2.transitionDone = false;
        if (GameScreen2.currentScene == 9) {
            flushLayers();
            GameScreen2.flagFinished = false;
            Assets.requestRedraw();
            GameScreen2.redrawState = 1;
        } else if (GameScreen2.currentScene == 11) {
            flushLayers();
            Cursor.updateLayer(GameScreen2.backBuffer, 0, 0, 0);
        }
    }

    /**
     * Makes four parallel arrays of 50, where slot j across all four describes one queued sprite.
     * addSprite reads spriteRefs.length, so this must run before any sprite is queued.
     */
    public static void allocSprites() {
        GameScreen2.spriteRefs = new Sprite[50];
        GameScreen2.spriteFrames = new int[50];
        GameScreen2.spriteOffsetX = new int[50];
        GameScreen2.spriteOffsetY = new int[50];
    }

    /**
     * Drops the sprite queue arrays; allocSprites is needed again before addSprite or
     * repaintSprites use them.
     */
    public static void freeSprites() {
        GameScreen2.spriteRefs = null;
        GameScreen2.spriteFrames = null;
        GameScreen2.spriteOffsetX = null;
        GameScreen2.spriteOffsetY = null;
    }

    /**
     * Queues one sprite for the next repaintSprites. A null entry, an empty sprite slot or a
     * negative frame is ignored and takes no slot, as is any sprite past the 50 slots.
     */
    public static void addSprite(Region entry) {
        if (entry != null) {
            Sprite sprite = GameScreen2.sprites[entry.spriteIndex];
            int frame = entry.frame;
            int offsetX = entry.x;
            int offsetY = entry.y;
            int xx = offsetX;
            int x = frame;
            Sprite ss = sprite;
            // spriteCount never goes past spriteRefs.length here. Reaching 50 is what
            // repaintSprites treats as a full queue.
            if (sprite != null && x >= 0 && GameScreen2.spriteCount < GameScreen2.spriteRefs.length) {
                GameScreen2.spriteRefs[GameScreen2.spriteCount] = ss;
                GameScreen2.spriteFrames[GameScreen2.spriteCount] = x;
                GameScreen2.spriteOffsetX[GameScreen2.spriteCount] = xx;
                GameScreen2.spriteOffsetY[GameScreen2.spriteCount] = offsetY;
                GameScreen2.spriteCount++;
            }
        }
    }

    /**
     * Paints the menu for the current menuState into backBuffer, always with cell group 7 except
     * for help. In the list, each entry draws its id as a button, highlighted when it equals
     * selectedItem, and its argument as a tile. Arguments 14 and 42 instead get a text line
     * showing the audio state.
     */
    public static void drawMenu() {
        switch (GameScreen2.menuState) {
            case 1:
                for (int i = 0; i < GameScreen2.commandCount; i++) {
                    if (GameScreen2.commandIds[i] >= 0) {
                        GameScreen2.drawButton(GameScreen2.backBuffer, 7, GameScreen2.commandIds[i], DialogManager.getButtonState(GameScreen2.selectedItem == GameScreen2.commandIds[i]));
                    }
                    if (GameScreen2.commandArgs[i] >= 0) {
                        // Arguments 14 and 42 belong to the type 6 rows of the full and demo
                        // tables. Those rows show string 112, then ": ", then the audio state,
                        // instead of a tile.
                        if (GameScreen2.commandArgs[i] != 14 && GameScreen2.commandArgs[i] != 42) {
                            MapCells.drawTile(7, GameScreen2.commandArgs[i]);
                        } else {
                            GameScreen2.textBuffer.delete(0, GameScreen2.textBuffer.length());
                            GameScreen2.textBuffer.append(GameScreen2.getString(112));
                            GameScreen2.textBuffer.append(": ");
                            // The state is shown with three strings: soundOn is tested first and
                            // picks string 33, otherwise musicOn picks 78, and if neither is set,
                            // 35.
                            if (GameScreen2.soundOn) {
                                GameScreen2.textBuffer.append(GameScreen2.getString(33));
                            } else if (GameScreen2.musicOn) {
                                GameScreen2.textBuffer.append(GameScreen2.getString(78));
                            } else {
                                GameScreen2.textBuffer.append(GameScreen2.getString(35));
                            }
                            if (GameScreen2.isDemo) {
                                // Copies the value at index 3 of cell 42 (demo) or cell 14 into
                                // cell 25 of group 7 just before drawText writes into cell 25, so
                                // the text follows the row that owns it.
                                LevelManager.setTile(7, 25, 3, GameScreen2.cellData[7][42][3]);
                            } else {
                                LevelManager.setTile(7, 25, 3, GameScreen2.cellData[7][14][3]);
                            }
                            GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.textBuffer.toString(), 7, 25);
                        }
                    }
                }
                return;
            case 2:
                // Sub-screen 1 shows cell 20, tile 24, toggle button 21, an audio status line in
                // cell 25 and button 23. Sub-screen 2 shows buttons 28 to 30 with text 18 as the
                // label.
                if (GameScreen2.subState == 1) {
                    MapCells.showCell(7, 20);
                    MapCells.drawTile(7, 24);
                    GameScreen2.drawButton(GameScreen2.backBuffer, 7, 21, DialogManager.getButtonState(GameScreen2.selectedItem == 21));
                    GameScreen2.textBuffer.delete(0, GameScreen2.textBuffer.length());
                    // Unlike the list row, this status line starts with ": " and has no string 112
                    // prefix.
                    GameScreen2.textBuffer.append(": ");
                    if (GameScreen2.soundOn) {
                        GameScreen2.textBuffer.append(GameScreen2.getString(33));
                    } else if (GameScreen2.musicOn) {
                        GameScreen2.textBuffer.append(GameScreen2.getString(78));
                    } else {
                        GameScreen2.textBuffer.append(GameScreen2.getString(35));
                    }
                    GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.textBuffer.toString(), 7, 25);
                    GameScreen2.drawButton(GameScreen2.backBuffer, 7, 23, DialogManager.getButtonState(GameScreen2.selectedItem == 23));
                    return;
                }
                if (GameScreen2.subState == 2) {
                    for (int i2 = 28; i2 <= 30; i2++) {
                        GameScreen2.drawButton(GameScreen2.backBuffer, 7, i2, DialogManager.getButtonState(GameScreen2.selectedItem == i2));
                    }
                    MapCells.drawCellLabel(GameScreen2.backBuffer, Strings.getText(18, 0), 7, 27);
                    return;
                }
                return;
            case 3:
                // Confirmation draws buttons 28 to 30, then a label chosen by lastItem, which is
                // the command type that opened it: 2 uses text 26, 3 uses 27, 4 uses tile 32, 7
                // uses 28 and 8 uses 25. Any other type draws no label.
                for (int i3 = 28; i3 <= 30; i3++) {
                    GameScreen2.drawButton(GameScreen2.backBuffer, 7, i3, DialogManager.getButtonState(GameScreen2.selectedItem == i3));
                }
                switch (GameScreen2.lastItem) {
                    case 2:
                        MapCells.drawCellLabel(GameScreen2.backBuffer, Strings.getText(26, 0), 7, 27);
                        return;
                    case 3:
                        MapCells.drawCellLabel(GameScreen2.backBuffer, Strings.getText(27, 0), 7, 27);
                        return;
                    case 4:
                        MapCells.drawTile(7, 32);
                        return;
                    case 5:
                    case 6:
                    default:
                        return;
                    case 7:
                        MapCells.drawCellLabel(GameScreen2.backBuffer, Strings.getText(28, 0), 7, 27);
                        return;
                    case 8:
                        MapCells.drawCellLabel(GameScreen2.backBuffer, Strings.getText(25, 0), 7, 27);
                        return;
                }
            case 4:
                // Help uses cell group 4 rather than 7, and Strings.drawHelp draws the page
                // itself.
                MapCells.showCell(4, 0);
                Strings.drawHelp();
                return;
            default:
                return;
        }
    }

    private static void flushLayers() {
        // Clears each of the layerCount layers, as repaintSprites does when its queue is full.
        for (int i = 0; i < GameScreen2.layerCount; i++) {
            Cursor.clearLayer(i);
        }
    }

    /**
     * Appends one command as a type, a button id and a tile argument. Once ten entries are stored,
     * further calls are dropped without notice, so each command array needs room for at least ten.
     */
    private static void addCommand(int commandType, int paramA, int paramB) {
        if (GameScreen2.commandCount < 10) {
            GameScreen2.commandTypes[GameScreen2.commandCount] = commandType;
            GameScreen2.commandIds[GameScreen2.commandCount] = paramA;
            GameScreen2.commandArgs[GameScreen2.commandCount] = paramB;
            GameScreen2.commandCount++;
        }
    }

    /**
     * Turns the queued sprites into dirty rectangles. Each surviving sprite's bounds absorb the
     * later sprites that overlap them, and one region update per layer is issued for the result.
     * The first rectangle also requests a redraw.
     */
    public static void repaintSprites() {
        // A full queue of 50 skips the rectangle work: every layer is cleared and the queue is
        // discarded.
        if (GameScreen2.spriteCount >= 50) {
            for (int k = 0; k < GameScreen2.layerCount; k++) {
                Cursor.clearLayer(k);
            }
            GameScreen2.spriteCount = 0;
        }
        for (int layer = 0; layer < GameScreen2.layerCount; layer++) {
            Cursor.updateLayer(null, 0, 0, layer);
        }
        // Any exception thrown in the loop abandons the remaining sprites; the count is still
        // reset after the catch.
        try {
            for (int j = 0; j < GameScreen2.spriteCount; j++) {
                if (GameScreen2.spriteRefs[j] != null) {
                    // Bounds are the frame offset plus the queued offset. right and bottom are
                    // computed before the left and top are clamped to 0. For example, sx = -5 with
                    // width 20 gives right 15, and clamping sx to 0 leaves a width of 15.
                    int sx = GameScreen2.spriteRefs[j].frameOffsetX(GameScreen2.spriteFrames[j]) + GameScreen2.spriteOffsetX[j];
                    int sy = GameScreen2.spriteRefs[j].frameOffsetY(GameScreen2.spriteFrames[j]) + GameScreen2.spriteOffsetY[j];
                    int width = GameScreen2.spriteRefs[j].frameWidth(GameScreen2.spriteFrames[j]);
                    int height = GameScreen2.spriteRefs[j].frameHeight(GameScreen2.spriteFrames[j]);
                    int right = width + sx;
                    int bottom = height + sy;
                    if (sx < 0) {
                        sx = 0;
                    }
                    if (sy < 0) {
                        sy = 0;
                    }
                    // Merge every later overlapping sprite into this dirty rectangle
                    for (int m = j + 1; m < GameScreen2.spriteCount; m++) {
                        if (GameScreen2.spriteRefs[m] != null) {
                            int _x = GameScreen2.spriteRefs[m].frameOffsetX(GameScreen2.spriteFrames[m]) + GameScreen2.spriteOffsetX[m];
                            int _y = GameScreen2.spriteRefs[m].frameOffsetY(GameScreen2.spriteFrames[m]) + GameScreen2.spriteOffsetY[m];
                            int otherWidth = GameScreen2.spriteRefs[m].frameWidth(GameScreen2.spriteFrames[m]);
                            int otherHeight = GameScreen2.spriteRefs[m].frameHeight(GameScreen2.spriteFrames[m]);
                            int otherRight = otherWidth + _x;
                            int bottom2 = otherHeight + _y;
                            if (_x < 0) {
                                _x = 0;
                            }
                            if (_y < 0) {
                                _y = 0;
                            }
                            // Each later sprite is tested once, against the box as it has grown so
                            // far. On overlap the box becomes the union, for example (0,0,10,10)
                            // with (8,4,20,12) gives (0,0,20,12), and the absorbed entry is nulled
                            // so the outer loop skips it.
                            if (GameScreen2.rectOverlaps(sx, sy, right, bottom, _x, _y, otherRight, bottom2)) {
                                if (_x < sx) {
                                    sx = _x;
                                }
                                if (_y < sy) {
                                    sy = _y;
                                }
                                if (otherRight > right) {
                                    right = otherRight;
                                }
                                if (bottom2 > bottom) {
                                    bottom = bottom2;
                                }
                                GameScreen2.spriteRefs[m] = null;
                            }
                        }
                    }
                    for (int layer = 0; layer < GameScreen2.layerCount; layer++) {
                        // Width and height come from the merged box as right - sx and bottom - sy.
                        Cursor.updateLayer(layer, sx, sy, right - sx, bottom - sy);
                    }
                    // Only the first dirty rectangle while redrawState is 0 requests a redraw;
                    // setting the state to 1 stops repeat requests.
                    if (GameScreen2.redrawState == 0) {
                        GameScreen2.redrawState = 1;
                        Assets.requestRedraw();
                    }
                }
            }
        } catch (Exception e) {
        }
        // The queue is emptied after every repaint, so each frame's sprites must be queued again.
        GameScreen2.spriteCount = 0;
    }

    /**
     * Ids 0 to 4 map to text ids 1026, 1027, 1028, 1030 and 1032 in text table 1. Any other id
     * keeps textId 0.
     */
    public static String getLabelText(int id) {
        int textId = 0;
        switch (id) {
            case 0:
                textId = 1026;
                break;
            case 1:
                textId = 1027;
                break;
            case 2:
                textId = 1028;
                break;
            case 3:
                textId = 1030;
                break;
            case 4:
                textId = 1032;
                break;
        }
        return Strings.getText(textId, 1);
    }

    /**
     * Returns a bit set: 2 when openAll raised the current stage's stars, OR 4 when at least one
     * entry was unlocked. For example, stars 1 with one new unlock gives 2 | 4 = 6. Stars are
     * raised in steps: below 2 they become 2 and flags 1 and 2 are set; otherwise below 4, and
     * only for selectedIndex 1 or 2, they become 4 and flags 3 and 4 are set.
     */
    public static int unlockLevels(boolean openAll) {
        int unlockCount = 0;
        if (openAll) {
            if (GameScreen2.stageStars[GameScreen2.currentStage] < 2) {
                GameScreen2.stageStars[GameScreen2.currentStage] = 2;
                GameScreen2.stageFlags[GameScreen2.currentStage][1] = true;
                GameScreen2.stageFlags[GameScreen2.currentStage][2] = true;
                unlockCount = 2;
            } else if (GameScreen2.stageStars[GameScreen2.currentStage] < 4 && (GameScreen2.selectedIndex == 1 || GameScreen2.selectedIndex == 2)) {
                GameScreen2.stageStars[GameScreen2.currentStage] = 4;
                GameScreen2.stageFlags[GameScreen2.currentStage][3] = true;
                GameScreen2.stageFlags[GameScreen2.currentStage][4] = true;
                unlockCount = 2;
            }
        }
        // Each of the five entries that GameScreen.isUnlocked reports as locked is checked against
        // its star threshold.
        for (int i = 0; i < 5; i++) {
            if (!GameScreen.isUnlocked(i)) {
                boolean unlocked = false;
                boolean allLevelsDone = true;
                // The last entry additionally requires every level of the first four groups to be done
                if (i == 4) {
                    for (int k = 0; k < 4 && allLevelsDone; k++) {
                        for (int m = 0; m < GameScreen2.levelGrid[k].length; m++) {
                            if (!GameScreen2.levelGrid[k][m]) {
                                allLevelsDone = false;
                                break;
                            }
                        }
                    }
                }
                if (allLevelsDone && i >= 0 && i < 5) {
                    // The threshold for entry i sits at index 5 + 2 * i of cell 68 in group 5, so
                    // i = 0 reads index 5 and i = 4 reads index 13.
                    short required = GameScreen2.cellData[5][68][5 + (i << 1)];
                    if (GameScreen.totalStars() >= required) {
                        unlocked = true;
                    }
                }
                if (unlocked) {
                    // An unlock marks the save as needed and dirty, and sets that stage's stars to
                    // 0.
                    GameScreen2.saveNeeded = true;
                    GameScreen2.saveDirty = true;
                    GameScreen2.stageStars[i] = 0;
                    unlockCount |= 4;
                }
            }
        }
        return unlockCount;
    }

    public static boolean isUnlocked(int id) {
        // True when id does not exceed the current stage's star count; with 2 stars, ids up to 2
        // pass.
        return id <= GameScreen2.stageStars[GameScreen2.currentStage];
    }

    /**
     * Handles one frame of menu input for the current menuState. Key 24 closes the menu in any
     * state. Otherwise each state waits for the dialog to finish before acting on selectedItem or
     * pendingCommand, and then resets selectedItem to -1.
     */
    public static void updateMenu() {
        // The shortcut runs handleBack at once. It saves selectedItem into lastItem before
        // clearing it and queues command 9.
        if (GameScreen2.isKeyPressed(24)) {
            handleBack();
            GameScreen2.resetInput();
            GameScreen2.lastItem = GameScreen2.selectedItem;
            GameScreen2.selectedItem = -1;
            GameScreen2.queueCommand(9, 1);
            return;
        }
        switch (GameScreen2.menuState) {
            case 1:
                if (!DialogManager.isActive()) {
                    // Back in the list acts like picking command 7 with id 4 and goes straight
                    // into the closing dialog. When that finishes, case 7 opens confirmation with
                    // lastItem 7.
                    if (GameScreen2.backPressed) {
                        GameScreen2.pendingCommand = 7;
                        GameScreen2.selectedItem = 4;
                        GameScreen2.queueCommand(9, 1);
                        DialogManager.closeDialog();
                        return;
                    }
                    GameScreen2.selectedItem = -1;
                    int hit = -1;
                    // Hit testing runs only while the pointer is active or held, and the first
                    // matching entry wins. Hovering only highlights; a held pointer commits.
                    if (GameScreen2.isPointerActive() || GameScreen2.isPointerHeld()) {
                        for (int k = 0; k < GameScreen2.commandCount; k++) {
                            if (MapCells.isRegionHit(7, GameScreen2.commandIds[k])) {
                                hit = k;
                                break;
                            }
                        }
                    }
                    if (hit >= 0) {
                        GameScreen2.pendingCommand = GameScreen2.commandTypes[hit];
                        GameScreen2.selectedItem = GameScreen2.commandIds[hit];
                        if (GameScreen2.isPointerHeld()) {
                            // Ids 3 and 36 are the type 6 audio rows. They skip queueing command 9
                            // here, because their own toggle queues commands when the dialog
                            // finishes.
                            if (GameScreen2.selectedItem != 3 && GameScreen2.selectedItem != 36) {
                                GameScreen2.queueCommand(9, 1);
                            }
                            DialogManager.closeDialog();
                            return;
                        }
                        return;
                    }
                    return;
                }
                DialogManager.updateDialog();
                if (DialogManager.isDialogDone()) {
                    DialogManager.dismissDialog();
                    // pendingCommand holds the chosen row's type. 1 resumes through handleBack; 2,
                    // 3, 4, 7 and 8 open confirmation state 3 and push backBuffer to layer 0; 5
                    // releases assets and opens help with the timer at 0; 6 cycles the audio.
                    switch (GameScreen2.pendingCommand) {
                        case 1:
                            handleBack();
                            break;
                        case 2:
                            GameScreen2.menuState = 3;
                            Cursor.updateLayer(GameScreen2.backBuffer, 0, 0, 0);
                            break;
                        case 3:
                        case 4:
                            GameScreen2.menuState = 3;
                            Cursor.updateLayer(GameScreen2.backBuffer, 0, 0, 0);
                            break;
                        case 5:
                            Assets.releaseAssets();
                            GameScreen2.menuState = 4;
                            GameScreen2.transitionTimer = 0;
                            break;
                        case 6:
                            // The cycle runs music, then sound only (queueing command 8 and
                            // flushing), then neither (flushing), then music again (queueing
                            // command 9).
                            if (GameScreen2.musicOn) {
                                GameScreen2.soundOn = true;
                                GameScreen2.musicOn = false;
                                Assets.flushAssets();
                                GameScreen2.queueCommand(8, 1);
                            } else if (GameScreen2.soundOn) {
                                GameScreen2.soundOn = false;
                                Assets.flushAssets();
                            } else {
                                GameScreen2.musicOn = true;
                                GameScreen2.queueCommand(9, 1);
                            }
                            if (!GameScreen2.isDemo) {
                                GameScreen2.selectedItem = 3;
                                break;
                            } else {
                                GameScreen2.selectedItem = 36;
                                break;
                            }
                        case 7:
                            GameScreen2.menuState = 3;
                            Cursor.updateLayer(GameScreen2.backBuffer, 0, 0, 0);
                            break;
                        case 8:
                            GameScreen2.menuState = 3;
                            Cursor.updateLayer(GameScreen2.backBuffer, 0, 0, 0);
                            break;
                    }
                    // lastItem keeps the command type, so the confirmation screen's label and its
                    // accept action both know what is being confirmed.
                    GameScreen2.lastItem = GameScreen2.pendingCommand;
                    GameScreen2.selectedItem = -1;
                    return;
                }
                return;
            case 2:
                // In sub-screen 1, back selects 23. Otherwise findFreeCell over 21 to 23 picks the
                // item, and a held pointer on 21 cycles the audio right away. This cycle queues
                // command 9 on two of its steps and does no asset flush.
                if (GameScreen2.subState == 1) {
                    if (!DialogManager.isActive()) {
                        if (GameScreen2.backPressed) {
                            GameScreen2.selectedItem = 23;
                            DialogManager.closeDialog();
                            GameScreen2.queueCommand(9, 1);
                            return;
                        }
                        GameScreen2.selectedItem = MapCells.findFreeCell(7, 21, 23);
                        if (GameScreen2.selectedItem != -1 && GameScreen2.isPointerHeld()) {
                            if (GameScreen2.selectedItem == 21) {
                                if (GameScreen2.musicOn) {
                                    GameScreen2.soundOn = true;
                                    GameScreen2.musicOn = false;
                                    GameScreen2.queueCommand(9, 1);
                                } else if (GameScreen2.soundOn) {
                                    GameScreen2.soundOn = false;
                                } else {
                                    GameScreen2.musicOn = true;
                                    GameScreen2.queueCommand(9, 1);
                                }
                            }
                            DialogManager.closeDialog();
                            return;
                        }
                        return;
                    }
                    DialogManager.updateDialog();
                    if (DialogManager.isDialogDone()) {
                        DialogManager.dismissDialog();
                        // Item 23 returns to the list and releases sprite slot 44, clearing it if
                        // it is loaded; item 2 switches to help state 4 with the timer reset.
                        if (GameScreen2.selectedItem == 23) {
                            GameScreen2.menuState = 1;
                            if (GameScreen2.sprites[44] != null) {
                                GameScreen2.sprites[44].release();
                                GameScreen2.sprites[44] = null;
                            }
                            Cursor.updateLayer(GameScreen2.backBuffer, 0, 0, 0);
                        } else if (GameScreen2.selectedItem == 2) {
                            GameScreen2.menuState = 4;
                            GameScreen2.transitionTimer = 0;
                        }
                        GameScreen2.selectedItem = -1;
                        return;
                    }
                    return;
                }
                // Sub-screen 2 has no back handling, and only items 29 and 30 are hit-tested,
                // although drawMenu also draws button 28.
                if (GameScreen2.subState == 2) {
                    if (!DialogManager.isActive()) {
                        GameScreen2.selectedItem = -1;
                        GameScreen2.selectedItem = MapCells.findFreeCell(7, 29, 30);
                        if (GameScreen2.selectedItem != -1 && GameScreen2.isPointerHeld()) {
                            GameScreen2.queueCommand(9, 1);
                            DialogManager.closeDialog();
                            return;
                        }
                        return;
                    }
                    DialogManager.updateDialog();
                    if (DialogManager.isDialogDone()) {
                        DialogManager.dismissDialog();
                        switch (GameScreen2.selectedItem) {
                            // There is no break after applyOptions, so item 29 also sets
                            // resumeFlag to 1 as item 30 does.
                            case 29:
                                OptionsMenu.applyOptions();
                            case 30:
                                GameScreen2.resumeFlag = 1;
                                break;
                        }
                        GameScreen2.selectedItem = -1;
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (!DialogManager.isActive()) {
                    // In confirmation, back selects item 29, the same as pressing that button.
                    if (GameScreen2.backPressed) {
                        GameScreen2.selectedItem = 29;
                        DialogManager.closeDialog();
                        GameScreen2.queueCommand(9, 1);
                        return;
                    }
                    GameScreen2.selectedItem = -1;
                    GameScreen2.selectedItem = MapCells.findFreeCell(7, 29, 30);
                    if (GameScreen2.selectedItem != -1 && GameScreen2.isPointerHeld()) {
                        GameScreen2.queueCommand(9, 1);
                        DialogManager.closeDialog();
                        return;
                    }
                    return;
                }
                DialogManager.updateDialog();
                if (DialogManager.isDialogDone()) {
                    DialogManager.dismissDialog();
                    switch (GameScreen2.selectedItem) {
                        case 29:
                            // Accepting acts on the command type held in lastItem. 2 reloads the
                            // current scene among 9, 10 and 11, and a demo in scene 9 resets its
                            // level state first. 3 runs the unlock pass, sets option 0 and goes to
                            // scene 8. 4 sets nextFlag 4 and goes to scene 5.
                            switch (GameScreen2.lastItem) {
                                case 2:
                                    if (GameScreen2.currentScene == 9) {
                                        if (GameScreen2.isDemo) {
                                            GameCore.resetLevelState();
                                        }
                                        GameLoop.changeScene(9, true, true);
                                        break;
                                    } else if (GameScreen2.currentScene == 10) {
                                        GameLoop.changeScene(10, true, true);
                                        break;
                                    } else if (GameScreen2.currentScene == 11) {
                                        GameLoop.changeScene(11, true, true);
                                        break;
                                    }
                                    break;
                                case 3:
                                    unlockLevels(false);
                                    OptionsMenu.setOption(0);
                                    GameLoop.changeScene(8, true, true);
                                    break;
                                case 4:
                                    GameScreen2.nextFlag = 4;
                                    GameLoop.changeScene(5, true, true);
                                    break;
                                case 7:
                                    GameScreen2.nextFlag = 0;
                                    // Outside trial and demo, hasBonus picks option 1. Otherwise
                                    // the unlock pass runs without raising any stars (openAll
                                    // false) before option 0 is set.
                                    if (!GameScreen2.isTrial && !GameScreen2.isDemo) {
                                        if (GameScreen2.hasBonus) {
                                            OptionsMenu.setOption(1);
                                        } else {
                                            unlockLevels(false);
                                            OptionsMenu.setOption(0);
                                        }
                                    }
                                    GameLoop.changeScene(5, true, true);
                                    break;
                                case 8:
                                    if (!GameScreen2.isTrial && !GameScreen2.isDemo) {
                                        if (GameScreen2.hasBonus) {
                                            OptionsMenu.setOption(1);
                                        } else {
                                            unlockLevels(false);
                                            OptionsMenu.setOption(0);
                                        }
                                    }
                                    // The type 8 confirmation applies the same option step, then
                                    // calls destroyApp(true) on GloftWWNW.instance.
                                    GloftWWNW.instance.destroyApp(true);
                                    break;
                            }
                            break;
                        case 30:
                            // Item 30 cancels, returns to the command list and pushes backBuffer
                            // to layer 0.
                            GameScreen2.menuState = 1;
                            Cursor.updateLayer(GameScreen2.backBuffer, 0, 0, 0);
                            break;
                    }
                    GameScreen2.selectedItem = -1;
                    return;
                }
                return;
            case 4:
                // Help input is handled entirely by Strings.updateHelp; nothing here leaves state
                // 4.
                Strings.updateHelp();
                return;
            default:
                return;
        }
    }
}
