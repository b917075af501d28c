import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The text table ("/0": one "ref<TAB>text" line a text, ref = pack * 1024 + index) and the
 * main menu's phases: their set-up, the intro slide, the items, the mode and slot lists and the
 * help screen.
 */
public final class Strings {
    static Hashtable table = new Hashtable();
    /** Text ref of the help screen, shown in the text box of cell (4, 1). */
    static final int HELP_TEXT = 110;
    static int helpReturnPhase = 1;

    static void load(byte[] data) {
        String all;
        try {
            all = new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            all = new String(data);
        }
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            int tab = all.indexOf('\t', start);
            if (tab > start && tab < end) {
                table.put(Integer.valueOf(all.substring(start, tab)), all.substring(tab + 1, end).replace('|', '\n'));
            }
            start = end + 1;
        }
    }

    /** Text index of pack; a text the table lacks is empty. */
    public static String getStringAt(int index, int pack) {
        String s = (String) table.get(Integer.valueOf(pack * 1024 + index));
        return s == null ? "" : s;
    }

    public static String getText(int ref, int pack) {
        return GameScreen2.getString(ref);
    }

    /** Sets the main menu's phase and prepares it. */
    public static void requestScene(int phase) {
        if (phase == 4) {
            helpReturnPhase = GameScreen2.phase;
            MapCells.resetCellCounter(4, 1);
        }
        GameScreen2.phase = phase;
        GameScreen2.redraw = 1;
        GameScreen2.hoverId = -1;
        GameScreen2.timer = 0;
        switch (phase) {
            case 2:
                GameScreen2.timerState = 1;
                for (int i = 0; i < GameScreen2.flags.length; i++) {
                    if (GameScreen2.flags[i]) {
                        GameScreen2.timerState = 0;
                    }
                }
                break;
            case 3:
                GameScreen2.subPhase = 0;
                GameScreen2.introTimer = 0;
                GameScreen2.menuIds = new int[] {80, 81, 82, 83, 84, 85};
                GameScreen2.menuIdsA = new int[] {86, -1, 88, 89, 90, -1};
                GameScreen2.menuIdsB = new int[] {-1, -1, -1, -1, -1, -1};
                GameScreen2.menuIdsC = GameScreen2.menuIdsB;
                GameScreen2.cursors = new Cursor[6];
                for (int m = 0; m < 6; m++) {
                    GameScreen2.cursors[m] = new Cursor(GameScreen2.sprites[34], 0, 0);
                    GameScreen2.cursors[m].setAnim(0, 1);
                    if (GameScreen2.menuIds[m] != 81) {
                        setMenuValue(m, 0);
                    }
                }
                break;
            case 7:
                GameScreen2.timerState = GameScreen2.progressDone[GameScreen2.stateV] ? 0 : 1;
                for (int m = 0; m < 5; m++) {
                    GameScreen2.slotIds[m] = 37 + (GameScreen2.stateV == 0 ? 0 : 5) + m;
                }
                break;
        }
    }

    /**
     * Row m of the intro slides in from xOffset to its place. It starts m * 100 ms after the
     * intro, and its cursor's animation sets the pace: the row is in place when it ends.
     */
    public static void setMenuValue(int m, int elapsed) {
        Cursor c = GameScreen2.cursors[m];
        if (elapsed > m * 100) {
            c.tick(GameScreen2.frameDelta);
        }
        int steps = c.anim < 0 ? 1 : c.sprite.getFrameCount(c.anim);
        int off = c.isAnimFinished() ? 0 : GameScreen2.xOffset * (steps - c.step) / steps;
        int[][] rows = {GameScreen2.menuIds, GameScreen2.menuIdsA, GameScreen2.menuIdsB, GameScreen2.menuIdsC};
        for (int r = 0; r < rows.length; r++) {
            int id = rows[r][m];
            if (id >= 0) {
                LevelManager.setTile(4, id, 2, GameScreen2.baseTiles[4][id][2] + off);
            }
        }
    }

    /** After Reset progress, the list's items 1 and 2 as the menu's entry builds them without a save. */
    public static void resetMenuItems() {
        int count = GameScreen2.itemCount;
        GameScreen2.itemCount = 1;
        addMenuEntry(1, 3, 17);
        LevelManager.setTile(4, 4, 7, 6);
        GameScreen2.addDetailedEntry(2, 4, 19, 12, -1);
        GameScreen2.itemCount = count;
    }

    public static void addMenuEntry(int type, int cell, int labelCell) {
        GameScreen2.addDetailedEntry(type, cell, labelCell, -1, -1);
    }

    /** The mode select opens once either mode is available. */
    public static boolean isModeSelectOpen() {
        return isModeAvailable(0) || isModeAvailable(3);
    }

    public static boolean isModeAvailable(int mode) {
        return GameScreen2.modeOpen[mode];
    }

    /** Slot cells 37 to 46 give items 0 to 4 (a mode's five slots); anything else -1. */
    public static int getItemSlot(int cellId) {
        return cellId >= 37 && cellId <= 46 ? (cellId - 37) % 5 : -1;
    }

    /** Item n of a mode is held once the mode's progress has reached it. */
    public static boolean hasItem(int mode, int item) {
        return item <= GameScreen2.progress[mode];
    }

    /** Clears the modes' progress and reveals. */
    public static void clearFlags() {
        for (int i = 0; i < GameScreen2.progress.length; i++) {
            GameScreen2.progress[i] = 0;
            GameScreen2.progressDone[i] = false;
            GameScreen2.modeOpen[i] = false;
            GameScreen2.flags[i] = false;
        }
    }

    public static void drawConfirm() {
        GameScreen2.drawButton(GameScreen2.backBuffer, 4, 94, DialogManager.getButtonState(GameScreen2.hoverId == 94));
        GameScreen2.drawButton(GameScreen2.backBuffer, 4, 95, DialogManager.getButtonState(GameScreen2.hoverId == 95));
    }

    /** Phase 7: the five slots of the mode, the back button and the locks. */
    public static void drawSlotList() {
        Graphics g = GameScreen2.backBuffer;
        Sprite s = GameScreen2.sprites[34];
        int h = s.frameHeight(7);
        for (int m = 0; m < 5; m++) {
            int id = GameScreen2.slotIds[m];
            int y = 35 + m * h;
            s.paintFrame(g, GameScreen2.hoverId == id ? 7 : 6, 33, y, 0, 0, 0);
            GameScreen2.cellSprite.drawString(g, Integer.toString(m + 1), 33 + (s.frameWidth(7) >> 1), y + (h >> 1), 3);
            if (!hasItem(GameScreen2.stateV, getItemSlot(id))) {
                GameScreen2.sprites[52].paintFrame(g, 3, 33 + s.frameWidth(7) - 30, y + (h >> 1), 0, 0, 0);
            }
        }
        s.paintFrame(g, GameScreen2.hoverId == 47 ? 5 : 4, 5, 200, 0, 0, 0);
        if (GameScreen2.menuLatched) {
            MapCells.showCell(4, 79);
        }
    }

    /** The help screen: a tap turns the page; back, or a tap on the last page, leaves it. */
    public static void updateHelp() {
        GameScreen2.transitionTimer += GameScreen2.frameDelta;
        if (GameScreen2.backPressed || GameScreen2.isPointerHeld()) {
            GameScreen2.queueCommand(9, 1);
            if (!GameScreen2.backPressed && !MapCells.isTextFinished(4, 1, GameScreen2.getString(HELP_TEXT))) {
                MapCells.incrementCellCounter(4, 1);
            } else if (GameScreen2.currentScene == 5) {
                requestScene(helpReturnPhase);
            } else {
                MapCells.resetCellCounter(4, 1);
                GameScreen2.menuState = 1;
                Cursor.updateLayer(GameScreen2.backBuffer, 0, 0, 0);
            }
        }
    }

    public static void drawHelp() {
        GameScreen2.drawText(GameScreen2.backBuffer, GameScreen2.getString(HELP_TEXT), 4, 1);
        MapCells.drawTile(4, 11);
    }
}
