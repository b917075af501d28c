/*
 * Helpers for a grid of cells kept as short arrays in GameScreen2.cellData[row][col], whose
 * numbered slots each helper reads as box geometry, sprite and animation values, counters or a
 * text reference. Hit tests fill the shared pointerRect through LevelManager.getCellRect and pass
 * it to isPointerIn, so each test overwrites the rectangle of the previous one. animateCells
 * advances the frame held in slot 7 of animated cells by frameDelta, and drawCellSprite draws with
 * the slots of row 6. The page counter in slot 17 is moved by incrementCellCounter and
 * resetCellCounter and checked by isTextFinished.
 */
import javax.microedition.lcdui.Graphics;

public final class MapCells {

    // ===== Cell drawing =====

    public static void drawTile(int row, int col) {
        GameScreen2.drawText(GameScreen2.backBuffer, null, row, col, false, 0, 0);
    }

    // ===== Cell state management =====

    public static void resetCellCounter(int row, int col) {
        // Slot 17 is the page counter that incrementCellCounter advances and isTextFinished
        // compares against the page count.
        GameScreen2.cellData[row][col][17] = 0;
    }

    public static boolean isPointerInArea() {
        boolean hit = false;
        if (GameScreen2.hasMapPointer) {
            // Only cell (6,6) is tested, and only when hasMapPointer is set; otherwise the result
            // is false.
            hit = isRegionHit(6, 6);
        }
        return hit;
    }

    public static void incrementCellCounter(int row, int col) {
        short[] cell = GameScreen2.cellData[row][col];
        // A negative counter is first clamped to 0; because the increment is cast back to short,
        // 32767 wraps to -32768, and the next call restarts from 0 and stores 1.
        if (cell[17] < 0) {
            cell[17] = 0;
        }
        short v = cell[17];
        cell[17] = (short) (v + 1);
    }

    // ===== Cell label / sprite drawing =====

    public static void drawCellLabel(Graphics g, String text, int row, int col) {
        short[] cell = GameScreen2.cellData[row][col];
        // Labels draw only when slot 13 is 1, and are skipped when slot 12 is positive and at or
        // above maxCount; a slot 12 of 0 or less never hides the label.
        boolean show = cell[13] == 1;
        if (show) {
            short i = cell[12];
            if (i > 0 && i >= GameScreen2.maxCount) {
                return;
            }
            // Slots 2, 3, 5, 6, 9 and 10 are passed to drawTextBox unchanged, followed by the row
            // and column.
            GameScreen2.drawTextBox(g, text,
                    cell[2], cell[3], cell[5],
                    cell[6], cell[9],
                    cell[10], row, col);
        }
    }

    // ===== Hit testing =====

    public static boolean isRegionHit(int row, int col) {
        // getCellRect fills pointerRect as left, top, right, bottom, and the subtractions turn
        // that into the width and height that isPointerIn takes.
        LevelManager.getCellRect(GameScreen2.pointerRect, row, col, false);
        return GameScreen2.isPointerIn(GameScreen2.pointerRect[0],
                GameScreen2.pointerRect[1],
                GameScreen2.pointerRect[2] - GameScreen2.pointerRect[0],
                GameScreen2.pointerRect[3] - GameScreen2.pointerRect[1]);
    }

    // ===== Cell marker =====

    /**
     * Maps the cell's value in slot 7 (0, 2 or 3) to 2, 3 or 1 and
     * stores it in slot 8; other values leave the cell unchanged.
     */
    public static void setCellMarker(int row, int col, int state) {
        int nextSprite = -1;
        short cur = GameScreen2.cellData[row][col][7];
        if (cur == 0) {
            nextSprite = 2;
        } else if (cur == 2) {
            nextSprite = 3;
        } else if (cur == 3) {
            nextSprite = 1;
        }
        if (nextSprite != -1) {
            LevelManager.setTile(row, col, 8, nextSprite);
        }
    }

    // ===== Text finish check =====
    // Returns true when the page counter of this cell has reached
    // the last page of its text.

    public static boolean isTextFinished(int row, int col, String text) {
        short[] cell = GameScreen2.cellData[row][col];
        if (text == null) {
            // With no text given, slot 11 holds a packed reference: ref % 1024 and ref / 1024
            // become the two arguments of Strings.getStringAt, so 2050 gives getStringAt(2, 2); a
            // negative slot leaves the text null.
            int ref = cell[11];
            if (ref >= 0) {
                text = Strings.getStringAt(ref % 1024, ref / 1024);
            }
        }
        int totalLines = 0;
        if (text != null && text.length() != 0) {
            int cellW = cell[5];
            int cellH = cell[6];
            short[] result = GameScreen2.fontSprite.layoutText(text, cellW, false);
            // result[0] is taken as the number of laid-out lines. A page holds as many lines as
            // fit in the height from slot 6, at least one, and the page count rounds up: 7 lines
            // with a height of 40 and a line step of 12 give 3 lines per page and 3 pages, so the
            // text is finished once slot 17 reaches 2.
            int totalLen = result[0];
            int lineH = GameScreen2.fontSprite.getSpacing() + GameScreen2.fontSprite.getLineHeight();
            int linesPerPage = cellH / lineH;
            if (linesPerPage <= 0) linesPerPage = 1;
            totalLines = (totalLen + linesPerPage - 1) / linesPerPage;
        }
        // With null or empty text totalLines is 0, so any counter of -1 or more counts as
        // finished.
        return cell[17] >= totalLines - 1;
    }

    // ===== Cell sprite drawing =====

    public static void drawCellSprite(Graphics g, int col, int index, int x, int y) {
        // The cell comes from row 6 at position index; a positive slot 11 at or above maxCount
        // suppresses drawing.
        short[] cell = GameScreen2.cellData[6][index];
        short spriteId  = cell[5];   // sprite index
        short animGrp   = cell[6];   // animation group
        short animType  = cell[7];   // animation type within group
        short frameIdx  = cell[9];   // frame index to draw with
        short delay      = cell[11];
        if (delay > 0 && delay >= GameScreen2.maxCount) {
            return;
        }
        Sprite spr = GameScreen2.sprites[spriteId];
        if (spr == null) return;
        // The sprite's current frame is saved, replaced by slot 9 when that is not negative, and
        // restored after drawing, so a sprite shared by several cells keeps its frame.
        int baseRegion = spr.getFrame();
        if (frameIdx >= 0) {
            spr.setFrame(frameIdx);
        }
        // A negative group draws frame animType directly with paintFrame; otherwise draw receives
        // both the group and animType.
        if (animGrp < 0) {
            spr.paintFrame(g, animType, x, y, 0, 0, 0);
        } else {
            spr.draw(g, animGrp, animType, x, y, 0, 0, 0);
        }
        spr.setFrame(baseRegion);
        // Slot 15 counts draws and stops at 5000, which keeps it well inside the short range.
        short uid = cell[15];
        cell[15] = (short) (uid + 1);
        if (cell[15] > 5000) {
            cell[15] = 5000;
        }
    }

    // ===== Hit-test with pointer bounds =====

    public static int findFreeCell(int col, int startRow, int endRow) {
        // Without an active or held pointer no row is tested; otherwise rows startRow to endRow
        // are tested in order, both ends included, and the first hit is returned, or -1 if none
        // hits.
        if (GameScreen2.isPointerActive() || GameScreen2.isPointerHeld()) {
            for (int row = startRow; row <= endRow; row++) {
                if (isRegionHit(col, row)) {
                    return row;
                }
            }
        }
        return -1;
    }

    public static void showCell(int row, int col) {
        GameScreen2.drawCell(GameScreen2.backBuffer, row, col, false, false, 0, 0);
    }

    /**
     * Runs the same test as isRegionHit(9, 6), but returns false whenever the pointer is neither
     * active nor held.
     */
    public static boolean isPointerOnMap() {
        if (!(GameScreen2.isPointerActive() || GameScreen2.isPointerHeld())) {
            return false;
        }
        LevelManager.getCellRect(GameScreen2.pointerRect, 9, 6, false);
        return GameScreen2.isPointerIn(GameScreen2.pointerRect[0],
                GameScreen2.pointerRect[1],
                GameScreen2.pointerRect[2] - GameScreen2.pointerRect[0],
                GameScreen2.pointerRect[3] - GameScreen2.pointerRect[1]);
    }

    // ===== Per-row cell animation tick =====

    public static void animateCells(int row) {
        int i = 0;
        while (i < GameScreen2.cellData[row].length) {
            short[] cell = GameScreen2.cellData[row][i];
            // Only cells with slot 0 equal to 1 and a non-negative group in slot 6 advance; cells
            // whose sprite is not loaded are left alone.
            if (cell[0] == 1) {
                short animGrp   = cell[6];
                short animType  = cell[7];
                if (animGrp >= 0) {
                    short spriteId = cell[5];
                    Sprite spr = GameScreen2.sprites[spriteId];
                    if (spr != null) {
                        // Slot 10 accumulates frameDelta until it reaches the frame duration times
                        // speed; it then restarts at 0, dropping any surplus, and slot 7 steps to
                        // the next frame modulo the group's frame count. With a duration of 3, a
                        // speed of 33 and a delta of 50, the step happens on the second tick (100
                        // ≥ 99), and frame 3 of 4 wraps to 0.
                        int elapsed = cell[10] + GameScreen2.frameDelta;
                        int numTypes = spr.getFrameCount(animGrp);
                        int frameDur = spr.getFrameDuration(animGrp, animType) * GameScreen2.speed;
                        if (elapsed >= frameDur) {
                            elapsed = 0;
                            cell[7] = (short) ((animType + 1) % numTypes);
                        }
                        cell[10] = (short) elapsed;
                    }
                }
            }
            i++;
        }
    }
}
