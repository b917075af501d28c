import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The engine: a full-screen Canvas whose thread runs the frames. Each frame measures its time,
 * applies a pending scene switch, latches the input, calls the current scene's handler with mode
 * 1 (update) and 2 (draw into backBuffer), and shows backBuffer. A switch calls the old handler
 * with mode 3 and the new one with mode 0. All game state is static and lives here.
 */
public class GameScreen2 extends Canvas implements Runnable {

    // ===== Engine =====
    static GameScreen2 instance;
    static Display display;
    /** The MIDlet (notifyPaused, notifyDestroyed). */
    static MIDlet midlet;
    static Image screenImage;
    public static Graphics backBuffer;
    /** This run's frame thread and the sound worker it ends with. */
    static Thread loop, worker;
    static volatile boolean paused;
    static long lastTime;
    public static int exitCode;
    static Random random = new Random();
    static final int FRAME_MS = 40;

    // ===== Input =====
    static boolean pointerDown, tapPending, backPending, tapped, dragMoved;
    static int pressX, pressY, dragX, dragY, scrollX, scrollY;
    public static int touchX, touchY;
    public static boolean backPressed;

    // ===== Scenes =====
    public static int currentScene, nextScene, pendingSwitch, transition;
    public static boolean switchReady, nextSceneArg, inOverlay, inTransition, transitionDone, overlayActive;
    public static int frameDelta, frameTimer, clockMs, speed = 10;
    public static int phase, subPhase, subState, redraw, menuReset, timerBase, levelPhase;
    public static int gameState, sceneTenState, sceneElevenState, levelMode;

    // ===== Archives, text, sound =====
    static byte[][] archive;
    public static Sprite[] sprites = new Sprite[64];
    public static Sprite[] bootSprites = new Sprite[2];
    public static Sprite fontSprite, cellSprite;
    public static Image cachedImage;
    public static short[][][] cellData, baseTiles;
    public static int bootStep, bootTimer;
    public static int[] stageItems;
    public static int stageIndex, stageCount, stageCursor, stageOffset, stageTotal;
    public static Object stageData;
    public static boolean stageBusy, stageDone;
    public static ByteArrayInputStream[] streams = new ByteArrayInputStream[0];
    public static byte[] streamFlags = new byte[0];
    public static int keyCodeLast = -1;
    public static byte pendingKey = -1;
    public static boolean soundOn = true, musicOn;
    public static StringBuffer textBuffer = new StringBuffer();
    public static String appVersion = "1.0.0", titleText, bootData, pendingStr;

    // ===== Saved game (GameCore.packSaveData / loadSaveData) and the one-byte record =====
    public static byte[] saveBuffer, recordData;
    public static byte[] defaultRecord = {0};
    public static int[] slotValues, counters, values, stackIndex;
    public static boolean[] slotFlags, flagsA, flagsB;
    public static int[][] gridA, gridB, gridC, gridD, gridE, gridF, gridG;
    public static int[][] cellGridA, cellGridB, cellGridC, cellGridD;
    public static boolean[][] visitedGrid, hitGrid, markGrid, shownGrid;
    public static boolean flagsSet, pendingSave, pendingLoad, redrawNeeded, promptPending, pauseFlag;
    public static int stateCounter, timerCount, timeLimit, startLevel, resumeState, hintId = -1;
    public static boolean isTrial, isDemo, hasBonus;

    // ===== First screen (GameCore.runStateFrame) =====
    public static int textId, selectedItem = -1;

    // ===== Main menu (GameLoop.updateGame) =====
    public static int hoverId = -1, hoverIndex = -1, itemCount, holdTimer, introPhase, introTimer, introSpeed, introCount;
    public static int[] itemTypes, itemIds, itemIdsE, itemIdsF, itemIdsG;
    public static int[] menuIds, menuIdsA, menuIdsB, menuIdsC;
    public static Cursor[] cursors;
    public static int xOffset = 240;
    public static boolean selectHeld, inputLocked, saveExists, rearmed, menuLatched, pendingExit, pressedOk;
    public static boolean playingModeSlot, flagB, flagD, flagF;
    /** The menu plays its intro on the first entry and after a level. */
    public static boolean playIntro = true;
    public static int flagE, stateE, stateV, stateW, savedW, timer, timerState, lastSelX = -1, lastSelY = -1;
    public static int cachedFlag, nextFlag, transitionTimer;
    public static int[] progress;
    /** Mode m (0 or 3) is open: Strings.isModeAvailable reads it, and a press on a closed mode is refused. */
    public static boolean[] progressDone, modeOpen;
    public static boolean[] flags = new boolean[4];
    public static boolean[] resetFlags = new boolean[4];
    public static int[] slotIds = new int[5];
    public static boolean[][] levelGrid;

    // ===== Stage select (7) and level select (8) =====
    public static int currentStage, selectedIndex = -1, selectedCell = -1, selectedSlot = -1;
    public static int readyIndex = -1, readyTimer, stageTimer, confirmAction = -1, actionValue, sfxId = 15;
    public static int menuStep, sceneMode, cursorIndex = -1, selectionMode, countA, countB, posX, translateX, translateY;
    public static boolean needsRedraw, bonusPending, followCursor;
    public static Cursor cursor;
    public static int[] cellIds, slotState, stageStars;
    public static int[] slotTiles = {1, 2, 3, 4, 5};
    public static int[][] slotTimers = new int[16][2];
    static int activeSlot = -1, slotSaved;
    public static int[][] actionTypes = new int[5][5], actionValues = new int[5][5];
    public static int[][] starsEarned, targetStars, starCounts;
    public static boolean[][] stageFlags;

    // ===== Levels (scenes 9, 10, 11) and the pause menu =====
    public static int selection = -1;
    public static boolean flagFinished;
    public static int menuState, lastItem, pendingCommand, commandCount, resumeFlag, redrawState;
    public static int[] commandTypes = new int[10], commandIds = new int[10], commandArgs = new int[10];
    public static Sprite[] spriteRefs;
    public static int[] spriteFrames, spriteOffsetX, spriteOffsetY;
    public static int spriteCount;
    public static boolean saveNeeded, saveDirty;
    public static Region[] units, regions, bullets = new Region[0];
    public static Region touchEffect;
    public static boolean[] bulletFlags;
    public static int[] bulletTimers, bulletValues, bulletX, bulletOffsets;
    public static int[] unitMapX, unitMapY, bulletY, tmpD, tmpE, tmpF, tmpG, tmpH;
    public static int[] blockedUnits;
    public static int blockedCount, specialUnitA = -1, specialUnitB = -1, specialUnitC = -1, rangeMin = 2000, rangeMax = 4000;
    public static boolean useBlockList, dragging, tapMode, tapDone, hasMapPointer;
    public static int selectedUnit = -1, dragStartX, dragStartY, timeLeft, caughtCount, targetCount, maxCount;

    // ===== Map =====
    public static int layerCount, resourceIndex, mapWidth, mapHeight, viewWidth, viewHeight;
    public static int cellWidth, cellHeight, cols, rows, cellTotal;
    public static int[] resourceIds, cellCache;
    public static byte[][] layerBytes, layerData = new byte[5][], layerPalettes = new byte[5][];
    public static Sprite[] layerSprites = new Sprite[5];
    public static int[] rectBuffer = new int[4], cellRect = new int[4], centerPoint = new int[2], pointerRect = new int[4];
    static FrameBounds frameBounds = new FrameBounds();

    public GameScreen2(GloftWWNW midlet, Display d) {
        instance = this;
        GameScreen2.midlet = midlet;
        display = d;
        setFullScreenMode(true);
    }

    /** Set-up at each start (after the last run's frame thread has ended): the back buffer, the game arrays, the boot scene and the frame thread. */
    public void init() {
        if (loop != null && loop != Thread.currentThread()) {
            try {
                loop.join();
            } catch (InterruptedException e) {
            }
        }
        exitCode = 0;
        soundOn = true;
        musicOn = false;
        switchReady = false;
        playIntro = true;
        nextFlag = 0;
        DialogManager.dismissDialog();
        screenImage = Image.createImage(Screen.width, Screen.height);
        backBuffer = screenImage.getGraphics();
        GameCore.initGameArrays();
        isTrial = Licence.isTrial();
        OptionsMenu.newGame();
        GameCore.loadRecord();
        flagsSet = recordData != null && readByte(recordData, 0) == 1;
        currentScene = 0;
        dispatch(0, 0);
        worker = GloftWWNW.thread;
        loop = new Thread(this);
        loop.start();
    }

    public void resume() {
        display.setCurrent(this);
        lastTime = System.currentTimeMillis();
        paused = false;
    }

    /** Stops the frames and the sound until resume. */
    public static void pause() {
        paused = true;
        Assets.flushAssets();
    }

    public void run() {
        lastTime = System.currentTimeMillis();
        while (exitCode != -1) {
            long start = System.currentTimeMillis();
            if (!paused) {
                frame(start);
            }
            long rest = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
        // The worker closes the player before it is let go; a wake-up it missed is repeated.
        Assets.flushAssets();
        for (int i = 0; i < 50 && Assets.stopRequested; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
            Assets.wake();
        }
        if (GloftWWNW.thread == worker) {
            GloftWWNW.thread = null;
        }
        if (worker != null) {
            synchronized (worker) {
                worker.notify();
            }
        }
        midlet.notifyDestroyed();
    }

    static void frame(long now) {
        frameDelta = (int) Math.min(200, Math.max(0, now - lastTime));
        lastTime = now;
        bootTimer += frameDelta;
        clockMs += frameDelta;
        if (switchReady) {
            applySwitch();
        }
        synchronized (instance) {
            tapped = tapPending;
            tapPending = false;
            scrollX = dragX;
            scrollY = dragY;
            dragX = dragY = 0;
            backPressed = backPending;
            backPending = false;
        }
        dispatch(currentScene, 1);
        resetInput();
        dispatch(currentScene, 2);
        instance.repaint();
        instance.serviceRepaints();
    }

    static void applySwitch() {
        switchReady = false;
        dispatch(currentScene, 3);
        currentScene = pendingSwitch;
        dispatch(currentScene, 0);
    }

    /** Calls the handler of scene with mode 0 (enter), 1 (update), 2 (draw) or 3 (leave). */
    static void dispatch(int scene, int mode) {
        switch (scene) {
            case 0:
                GameLoop.runLoadPhase(mode);
                break;
            case 1:
                loaderScene(mode);
                break;
            case 3:
                GameCore.runStateFrame(mode);
                break;
            case 5:
                GameLoop.updateGame(mode);
                break;
            case 6:
                if (mode == 0) {
                    GameLoop.changeScene(5, true, false);
                }
                break;
            case 7:
                stageScene(mode);
                break;
            case 8:
                if (mode == 0) {
                    // Levels chosen here are no mode slot, even after a slot's results led here.
                    playingModeSlot = false;
                }
                GameScreen.handleState(mode);
                if (mode == 2) {
                    drawLevelSelect();
                }
                break;
            case 9:
            case 10:
            case 11:
                levelScene(mode);
                break;
        }
    }

    // ===== Scene 1: the loader =====

    /** Sprites of "/1" that each scene needs, by scene id. */
    static int[] itemsFor(int scene) {
        switch (scene) {
            case 3:
                return new int[] {3, 29, 34, 52, 7, 15, 20, 30, 44};
            case 9:
            case 10:
            case 11:
                return new int[] {3, 29, 34, 52, 36, 10};
            default:
                // The menu goes on to the stage select without the loader: its cursor (60) comes with the menu.
                return new int[] {3, 29, 34, 52, 60};
        }
    }

    /** Loads nextScene's sprites one a frame, then the listed ones, then switches to it. */
    static void loaderScene(int mode) {
        if (mode == 0) {
            GameLoop.resetLevelData();
            stageItems = itemsFor(nextScene);
        } else if (mode == 1) {
            if (stageIndex < stageItems.length) {
                GameLoop.preloadResource();
            } else {
                GameLoop.loadListedSprites();
                if (nextScene >= 9 && nextScene <= 11) {
                    loadMap();
                }
                GameLoop.changeScene(nextScene, false, nextSceneArg);
            }
        } else if (mode == 2) {
            backBuffer.setColor(0);
            fillRect(backBuffer, 0, 0, Screen.width, Screen.height);
            backBuffer.setColor(0xFFFFFF);
            int w = (Screen.width - 40) * stageIndex / Math.max(1, stageItems.length);
            fillRect(backBuffer, 20, Screen.height - 30, w, 6);
        }
    }

    /** Over scene 8: the cursor's refusal at a locked level, its exit button, in sub-state 3 the stage complete, in 5 the exit confirm of layer 7. */
    static void drawLevelSelect() {
        if (cursorIndex >= 0 && cursor != null) {
            cursor.drawCursor();
        }
        drawButton(backBuffer, 8, 7, DialogManager.getButtonState(selectedCell == 7));
        if (subState == 3) {
            MapCells.showCell(8, 10);
            drawButton(backBuffer, 8, 8, DialogManager.getButtonState(selectedCell == 8));
        } else if (subState == 5) {
            drawIcon(backBuffer, 7, 28);
            drawText(backBuffer, getString(28), 7, 27);
            drawButton(backBuffer, 7, 29, DialogManager.getButtonState(confirmAction == 29));
            drawButton(backBuffer, 7, 30, DialogManager.getButtonState(confirmAction == 30));
        }
    }

    // ===== Scene 7: stage select =====

    /** Stages whose unlock was shown. */
    static boolean[] stageSeen;

    static void stageScene(int mode) {
        if (mode == 0) {
            DialogManager.dismissDialog();
            selectedCell = -1;
            cursor = new Cursor(sprites[60], 0, 0);
            cursor.setAnim(-1, 1);
            cursorIndex = -1;
            for (int i = 1; i < 5; i++) {
                if (GameScreen.isUnlocked(i) && !stageSeen[i]) {
                    stageSeen[i] = true;
                    selectionMode = 1;
                    selectedSlot = i;
                    cursorIndex = i;
                    cursor.setAnim(1, 1);
                    int[] c = LevelManager.getCenterOf(5, slotTiles[i], false);
                    cursor.x = c[0];
                    cursor.y = c[1];
                    OptionsMenu.setPanel(0);
                }
            }
            queueCommand(4, 1);
        } else if (mode == 1) {
            GameScreen.updateCursor();
            if (cursorIndex < 0) {
                selectionMode = 0;
            }
            if (!DialogManager.isActive()) {
                if (backPressed) {
                    selectedCell = 6;
                    DialogManager.closeDialog();
                    queueCommand(9, 1);
                    return;
                }
                selectedCell = MapCells.findFreeCell(5, 6, 6);
                for (int i = 0; i < 5 && selectedCell < 0; i++) {
                    if ((isPointerActive() || isPointerHeld()) && MapCells.isRegionHit(5, slotTiles[i])) {
                        selectedCell = i;
                    }
                }
                if (selectedCell >= 0 && isPointerHeld()) {
                    if (selectedCell == 6 || GameScreen.isUnlocked(selectedCell)) {
                        DialogManager.closeDialog();
                        queueCommand(9, 1);
                    } else {
                        queueCommand(16, 1);
                        selectedCell = -1;
                    }
                }
            } else {
                DialogManager.updateDialog();
                if (DialogManager.isDialogDone()) {
                    if (selectedCell == 6) {
                        GameLoop.changeScene(5, false, false);
                    } else {
                        currentStage = selectedCell;
                        GameLoop.changeScene(8, true, true);
                    }
                    selectedCell = -1;
                }
            }
        } else if (mode == 2) {
            backBuffer.setColor(0x130A4D);
            fillRect(backBuffer, 0, 0, Screen.width, Screen.height);
            MapCells.showCell(5, 0);
            GameScreen.drawMenu(backBuffer);
            for (int i = 0; i < 5; i++) {
                MapCells.drawTile(5, 12 + i);
            }
            drawButton(backBuffer, 5, 6, DialogManager.getButtonState(selectedCell == 6));
        } else {
            cursor = null;
        }
    }

    // ===== Scenes 9, 10 and 11: a level =====

    /** 0 getting ready, 1 playing, 6 results after the time ran out, 7 results with the target reached. */
    static int levelState, readyTime, loadedMap = -1;
    /** The whole map is drawn again next frame (start, scroll, a closed pause menu). */
    static boolean mapDirty;
    static final int UNITS = 6;

    /** The stage whose map and units a level plays: a mode slot k (playingModeSlot, stateW) plays stage k mod 5. */
    static int levelStage() {
        return playingModeSlot ? stateW % 5 : currentStage;
    }

    /** The map of the level's stage: "/4" entries 4 * stage to 4 * stage + 3, or the loaded one again. */
    static void loadMap() {
        int stage = levelStage();
        if (loadedMap == stage) {
            LevelManager.reloadMapView();
            return;
        }
        resourceIds = new int[] {4 * stage, 4 * stage + 1, 4 * stage + 2, 4 * stage + 3};
        resourceIndex = 0;
        LevelManager.loadLevelData();
        LevelManager.initMapView();
        loadedMap = stage;
    }

    static void levelScene(int mode) {
        if (mode == 0) {
            levelStart();
        } else if (mode == 1) {
            redrawState = 0;
            if (transitionDone || flagFinished) {
                mapDirty = true;
                MenuController.updateMenu();
            } else {
                levelUpdate();
            }
        } else if (mode == 2) {
            if (transitionDone || flagFinished) {
                MenuController.drawMenu();
            } else {
                levelDraw();
            }
        } else {
            MenuController.freeSprites();
            transitionDone = false;
            flagFinished = false;
        }
        gameState = levelState;
        if (currentScene == 10) {
            sceneTenState = levelState;
        } else if (currentScene == 11) {
            sceneElevenState = levelState;
        }
    }

    /**
     * Units come from layer 6, cells 10 + 6 * stage + k: sprite [5] at map position ([2], [3]),
     * kind [12] and size [13]. Layer 16, cell 69 gives the target [12] and the seconds [14], copied
     * from the rules of the modes (cell 70) or of the selection's difficulty (71 Easy to 73 Hard).
     */
    static void levelStart() {
        levelMode = currentScene - 8;
        levelState = 0;
        readyTime = 0;
        GameCore.resetTimers();
        GameLogic.resetTimers();
        GameLogic.allocateArrays(UNITS);
        MenuController.allocSprites();
        spriteCount = 0;
        units = new Region[UNITS];
        regions = new Region[UNITS + 6];
        for (int k = 0; k < UNITS; k++) {
            short[] cell = cellData[6][10 + UNITS * levelStage() + k];
            units[k] = new Region(cell[5], 0, 0);
            unitMapX[k] = cell[2];
            unitMapY[k] = cell[3];
            units[k].attrs[2] = cell[12];
            units[k].attrs[4] = cell[13];
            units[k].attrs[3] = 1200;
            regions[k] = units[k];
        }
        bullets = new Region[5];
        for (int i = 0; i < bullets.length; i++) {
            regions[UNITS + i] = bullets[i] = new Region(10, 0, 0);
        }
        regions[UNITS + 5] = touchEffect = new Region(10, 0, 0);
        blockedUnits = new int[UNITS];
        blockedCount = 0;
        useBlockList = true;
        short[] rules = cellData[16][currentScene == 9 ? 71 + (selection - 11) % 3 : 70];
        cellData[16][69][12] = rules[12];
        cellData[16][69][14] = rules[14];
        targetCount = cellData[16][69][12];
        caughtCount = 0;
        timeLimit = timeLeft = cellData[16][69][14] * 1000;
        hintId = 140;
        dragging = tapMode = tapDone = false;
        selectedUnit = -1;
        transitionDone = flagFinished = false;
        mapDirty = true;
        queueCommand(currentScene == 9 ? 3 : currentScene == 10 ? sfxId : 8, 1);
    }

    static void levelUpdate() {
        if (backPressed) {
            GameLoop.prepareScene();
            return;
        }
        if (levelState == 0) {
            readyTime += frameDelta;
            if (readyTime >= 1000 || isPointerHeld()) {
                levelState = 1;
            }
        } else if (levelState == 1) {
            if (scrollX != 0 || scrollY != 0) {
                Cursor.scroll(-scrollX, -scrollY);
                mapDirty = true;
            }
            GameLogic.handleTouch();
            if (dragging) {
                catchUnit();
            }
            tapMode = false;
            int shown = 0;
            for (int k = 0; k < UNITS; k++) {
                shown += units[k].state != 0 ? 1 : 0;
            }
            int pick = randomInt(0, UNITS);
            if (shown < 3 && GameLogic.canSelectUnit(pick, false)) {
                units[pick].state = 5;
                units[pick].attrs[1] = randomInt(200, 1200);
            }
            GameLogic.updateUnits();
            timeLeft -= frameDelta;
            if (GameCore.hasReachedTarget()) {
                finishLevel(7);
            } else if (timeLeft <= 0) {
                timeLeft = 0;
                finishLevel(6);
            }
        } else {
            GameCore.handleTimeout();
        }
        for (int k = 0; k < UNITS; k++) {
            units[k].x = unitMapX[k] - Cursor.camX;
            units[k].y = unitMapY[k] - Cursor.camY;
        }
        for (int i = 0; i < bullets.length; i++) {
            if (bulletFlags[i]) {
                bullets[i].x = bulletX[i];
                bullets[i].y = bulletY[i] + bulletOffsets[i];
            }
        }
        for (int i = 0; i < regions.length; i++) {
            regions[i].tick(frameDelta);
        }
    }

    /** The unit handleTouch took is caught: it plays its caught animation and never comes back. */
    static void catchUnit() {
        Region u = units[selectedUnit];
        touchEffect.x = touchX;
        touchEffect.y = touchY;
        u.state = 4;
        u.animators[0].setAnim(u.getAnimId(2), 1);
        blockedUnits[blockedCount++] = selectedUnit;
        caughtCount++;
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].anim == 0 && !bulletFlags[i]) {
                bulletFlags[i] = true;
                bulletTimers[i] = 1000;
                bulletValues[i] = 1;
                bulletX[i] = bullets[i].x;
                bulletY[i] = bullets[i].y;
                bulletOffsets[i] = 0;
                break;
            }
        }
        dragging = false;
        tapDone = true;
    }

    /**
     * Results: a win raises the level's stars and the unlocks of its stage (if open), opens the
     * mode, and is saved; a mode slot from the main menu (playingModeSlot) raises only that mode's
     * progress.
     */
    static void finishLevel(int state) {
        levelState = state;
        int stars = caughtCount >= targetCount ? (timeLeft * 2 >= timeLimit ? 3 : 2) : caughtCount * 2 >= targetCount ? 1 : 0;
        if (stars > 0 && !playingModeSlot && selectedIndex >= 0 && selectedIndex < 5) {
            starCounts[currentStage][selectedIndex] = Math.max(stars, starCounts[currentStage][selectedIndex]);
            targetStars[currentStage][selectedIndex] = Math.max(stars, targetStars[currentStage][selectedIndex]);
            levelGrid[currentStage][selectedIndex] = true;
            MenuController.unlockLevels(GameScreen.isUnlocked(currentStage));
        }
        if (stars > 0 && currentScene != 9) {
            int m = currentScene == 10 ? 0 : 3;
            if (!modeOpen[m]) {
                modeOpen[m] = true;
                flags[m] = true;
            }
            if (playingModeSlot) {
                GameLoop.advanceProgress(m, (savedW - 1) % 5);
            }
        }
        OptionsMenu.setOption(0);
    }

    /** The map in full when needed, else only where last frame's sprites were; then sprites, HUD, results. */
    static void levelDraw() {
        if (mapDirty) {
            mapDirty = false;
            GameLogic.renderMap();
            spriteCount = 0;
        } else {
            MenuController.repaintSprites();
        }
        GameLogic.renderRegions();
        for (int i = 0; i < regions.length; i++) {
            MenuController.addSprite(regions[i]);
        }
        GameCore.drawHud(backBuffer);
        if (levelState >= 6) {
            GameLogic.showResults();
        }
    }

    // ===== Canvas =====

    protected void paint(Graphics g) {
        g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected synchronized void pointerPressed(int x, int y) {
        touchX = pressX = x;
        touchY = pressY = y;
        pointerDown = true;
        dragMoved = false;
    }

    /** A pointer moved more than 10 px from where it went down drags; its release is no tap. */
    protected synchronized void pointerDragged(int x, int y) {
        dragX += x - touchX;
        dragY += y - touchY;
        touchX = x;
        touchY = y;
        dragMoved |= Math.abs(x - pressX) > 10 || Math.abs(y - pressY) > 10;
    }

    protected synchronized void pointerReleased(int x, int y) {
        touchX = x;
        touchY = y;
        pointerDown = false;
        tapPending = !dragMoved;
    }

    /** The right soft key and Clear are back; the left soft key is key 24 (closes the pause menu). */
    protected synchronized void keyPressed(int code) {
        if (code == -7 || code == -8) {
            backPending = true;
        } else {
            Input.push(code == -6 ? 24 : code);
        }
    }

    // ===== Input =====

    /** The pointer is down now. */
    public static boolean isPointerActive() {
        return pointerDown;
    }

    /** A tap ended this frame, at (touchX, touchY). */
    public static boolean isPointerHeld() {
        return tapped;
    }

    public static boolean isKeyPressed(int key) {
        return Input.has(key);
    }

    /** Drops this frame's tap, back key and queued keys. */
    public static void resetInput() {
        tapped = false;
        backPressed = false;
        Input.clear();
    }

    /** The pointer lies in [x, x + w] x [y, y + h]. */
    public static boolean isPointerIn(int x, int y, int w, int h) {
        return touchX >= x && touchX <= x + w && touchY >= y && touchY <= y + h;
    }

    public static boolean rectOverlaps(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        return l1 <= r2 && l2 <= r1 && t1 <= b2 && t2 <= b1;
    }

    /** Uniform in [lo, hi). */
    public static int randomInt(int lo, int hi) {
        return lo + random.nextInt(hi - lo);
    }

    public static void queueCommand(int soundId, int count) {
        Assets.play(soundId);
    }

    // ===== Bytes (big-endian) =====

    public static short readShort(byte[] d, int pos) {
        return (short) ((d[pos] << 8) | (d[pos + 1] & 0xFF));
    }

    public static int readInt(byte[] d, int pos) {
        return (d[pos] << 24) | ((d[pos + 1] & 0xFF) << 16) | ((d[pos + 2] & 0xFF) << 8) | (d[pos + 3] & 0xFF);
    }

    public static byte readByte(byte[] d, int pos) {
        return d[pos];
    }

    public static int writeInt(byte[] d, int pos, int v) {
        d[pos] = (byte) (v >> 24);
        d[pos + 1] = (byte) (v >> 16);
        d[pos + 2] = (byte) (v >> 8);
        d[pos + 3] = (byte) v;
        return pos + 4;
    }

    public static int writeByte(byte[] d, int pos, byte v) {
        d[pos] = v;
        return pos + 1;
    }

    // ===== Archives: int count, then each entry as int length and its bytes =====

    static byte[] readResource(String path) {
        try {
            InputStream in = GameScreen2.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("missing resource " + path);
        }
    }

    /** Opens an archive for readAsset and readObject, until flushSprites. */
    public static void loadAsset(String path) {
        byte[] d = readResource(path);
        archive = new byte[readInt(d, 0)][];
        for (int i = 0, pos = 4; i < archive.length; i++) {
            archive[i] = new byte[readInt(d, pos)];
            System.arraycopy(d, pos + 4, archive[i], 0, archive[i].length);
            pos += 4 + archive[i].length;
        }
    }

    public static byte[] readAsset(int entry) {
        return archive[entry];
    }

    /** An entry read as big-endian shorts. */
    public static Object readObject(int entry) {
        short[] s = new short[archive[entry].length / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = readShort(archive[entry], i * 2);
        }
        return s;
    }

    public static void flushSprites() {
        archive = null;
    }

    /** Loads the text table. */
    public static void loadIndex(String path) {
        Strings.load(readResource(path));
    }

    /** Part p of the sound bank: the sounds whose id modulo 4 is p. */
    public static void loadAssetPart(String path, int part) {
        loadAsset(path);
        for (int i = part; i < archive.length && i < streams.length; i += 4) {
            streams[i] = new ByteArrayInputStream(archive[i]);
            streamFlags[i] = (byte) (archive[i].length > 0 ? 1 : 0);
        }
        flushSprites();
    }

    /** End of boot: the level actions of every stage come from layer 8, rows 0 to 4. */
    public static void finishLoad() {
        for (int s = 0; s < 5; s++) {
            for (int r = 0; r < 5; r++) {
                actionValues[s][r] = cellData[8][s][5 + 2 * r];
                actionTypes[s][r] = cellData[8][s][6 + 2 * r];
            }
        }
    }

    // ===== Text =====

    public static String getString(int ref) {
        return Strings.getStringAt(ref % 1024, ref / 1024);
    }

    /** The template with its "XXX" replaced by arg. */
    public static String formatText(String template, String arg) {
        int i = template.indexOf("XXX");
        return i < 0 ? template : template.substring(0, i) + arg + template.substring(i + 3);
    }

    // ===== Menu items =====

    public static void addDetailedEntry(int type, int cell, int labelCell, int extraCell, int textCell) {
        itemTypes[itemCount] = type;
        itemIds[itemCount] = cell;
        itemIdsF[itemCount] = labelCell;
        itemIdsE[itemCount] = extraCell;
        itemIdsG[itemCount] = textCell;
        itemCount++;
    }

    /** Phase 1 of the first screen, its title: button 23 goes on, to the question or the menu. */
    public static void refreshFrame() {
        if (!DialogManager.isActive()) {
            selectedItem = MapCells.findFreeCell(17, 23, 23);
            if (selectedItem != -1 && isPointerHeld()) {
                queueCommand(9, 1);
                DialogManager.closeDialog();
            }
        } else {
            DialogManager.updateDialog();
            if (DialogManager.isDialogDone()) {
                selectedItem = -1;
                if (flagsSet) {
                    GameLoop.changeScene(5, true, false);
                } else {
                    phase = 2;
                }
            }
        }
    }

    public static boolean hasPendingLevels(int stage) {
        for (int i = 0; i < stageFlags[stage].length; i++) {
            if (stageFlags[stage][i]) {
                return true;
            }
        }
        return false;
    }

    /** Counts an event of type in the saved counters. */
    public static void recordScore(int stage, int world, int type) {
        counters[type % counters.length]++;
    }

    // ===== Cells =====

    /** Advances the animation of one sprite cell. */
    public static void playEffect(int layer, int c) {
        short[] cell = cellData[layer][c];
        Sprite spr = sprites[cell[5]];
        if (cell[0] == 1 && cell[6] >= 0 && spr != null) {
            int elapsed = cell[10] + frameDelta;
            if (elapsed >= spr.getFrameDuration(cell[6], cell[7]) * speed) {
                elapsed = 0;
                cell[7] = (short) ((cell[7] + 1) % spr.getFrameCount(cell[6]));
            }
            cell[10] = (short) elapsed;
        }
    }

    /** Draw parameters of slot i (its [1] dims the next button draws) until refreshSlot. */
    public static void prepareSlot(int i) {
        activeSlot = i;
        slotSaved = slotTimers[i][1];
    }

    public static void refreshSlot() {
        slotTimers[activeSlot][1] = slotSaved;
        activeSlot = -1;
    }

    /**
     * Draws a cell at its place plus (dx, dy). A sprite cell (field 0 is 1) draws sprite [5],
     * animation [6] at step [7], or plain frame [7] when [6] is negative, in variant [9]. Any other
     * cell is a box [5] x [6] filled by style [7] (0 none, 1 panel, 2 button, 6 disabled) with its
     * text [11]. lit draws a button pressed, hovered outlines it.
     */
    public static void drawCell(Graphics g, int layer, int c, boolean lit, boolean hovered, int dx, int dy) {
        short[] cell = cellData[layer][c];
        int x = cell[2] + dx;
        int y = cell[3] + dy;
        if (cell[0] == 1) {
            Sprite spr = sprites[cell[5]];
            if (spr == null || (cell[11] > 0 && cell[11] >= maxCount)) {
                return;
            }
            int variant = spr.getFrame();
            if (cell[9] >= 0) {
                spr.setFrame(cell[9]);
            }
            if (cell[6] >= 0) {
                spr.draw(g, cell[6], cell[7], x, y, 0, 0, 0);
            } else {
                spr.paintFrame(g, cell[7] + (lit ? 1 : 0), x, y, 0, 0, 0);
            }
            spr.setFrame(variant);
            return;
        }
        int style = cell[7];
        if (style != 0) {
            int colour = style == 1 ? 0x2A2A5A : style == 6 ? 0x5A5A5A : lit ? 0xF0B030 : 0x3050C0;
            if (activeSlot >= 0) {
                int k = 255 - slotTimers[activeSlot][1];
                colour = ((((colour >> 16) & 0xFF) * k / 255) << 16) | ((((colour >> 8) & 0xFF) * k / 255) << 8) | ((colour & 0xFF) * k / 255);
            }
            g.setColor(colour);
            g.fillRect(x, y, cell[5], cell[6]);
            g.setColor(hovered || lit ? 0xFFFFFF : 0x9090C0);
            g.drawRect(x, y, cell[5] - 1, cell[6] - 1);
        }
        if (cell[11] >= 0) {
            drawTextBox(g, null, x, y, cell[5], cell[6], cell[9], cell[10], layer, c);
        }
    }

    public static void drawIcon(Graphics g, int layer, int c) {
        drawCell(g, layer, c, false, false, 0, 0);
    }

    /** Draws the cell with frame icon in place of its own. */
    public static void drawIcon(Graphics g, int icon, int layer, int c) {
        short own = cellData[layer][c][7];
        cellData[layer][c][7] = (short) icon;
        drawIcon(g, layer, c);
        cellData[layer][c][7] = own;
    }

    public static void drawButton(Graphics g, int layer, int c, boolean lit) {
        drawCell(g, layer, c, lit, false, 0, 0);
    }

    /** A main-menu item button of layer 4. */
    public static void drawMenuItem(Graphics g, int c, boolean lit, boolean hovered) {
        drawCell(g, 4, c, lit, hovered, 0, 0);
    }

    /** A main-menu item label of layer 4, lit while its item is hovered. */
    public static void drawHud(int c, boolean hovered) {
        drawCell(backBuffer, 4, c, hovered, false, 0, 0);
    }

    /** The two marks of the first screen's last question (cells 18 and 19 of layer 17). */
    public static void drawHearts(Graphics g) {
        drawIcon(g, 17, 18);
        drawIcon(g, 17, 19);
    }

    public static void drawText(Graphics g, String s, int layer, int c) {
        drawText(g, s, layer, c, false, 0, 0);
    }

    /** s in the cell's box, or with s null the cell itself (its own text or tile). */
    public static void drawText(Graphics g, String s, int layer, int c, boolean lit, int dx, int dy) {
        if (s == null) {
            drawCell(g, layer, c, lit, false, dx, dy);
            return;
        }
        short[] cell = cellData[layer][c];
        drawTextBox(g, s, cell[2] + dx, cell[3] + dy, cell[5], cell[6], cell[9], cell[10], layer, c);
    }

    /**
     * Wrapped text in the box (x, y, w, h), the page of the cell's counter [17]. With text null
     * the cell's text [11] is drawn. align 1 centres each line; valign 1 centres the page.
     */
    public static void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int align, int valign, int layer, int c) {
        short[] cell = cellData[layer][c];
        if (text == null) {
            if (cell[11] < 0) {
                return;
            }
            text = getString(cell[11]);
        }
        Sprite font = fontSprite;
        short[] lines = font.layoutText(text, w, false);
        int pitch = font.getSpacing() + font.getLineHeight();
        int perPage = Math.max(1, h / pitch);
        int first = Math.max(0, cell[17]) * perPage;
        int count = Math.min(perPage, lines[0] - first);
        int ty = y + (valign == 1 ? (h - count * pitch) / 2 : 0);
        for (int i = 0; i < count; i++) {
            int line = first + i;
            int tx = align == 1 ? x + w / 2 : x;
            font.drawString(g, text, lines[1 + 2 * line], lines[2 + 2 * line], tx, ty + i * pitch, align == 1 ? Graphics.HCENTER : 0);
        }
    }

    public static void fillBackground(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }
}
