/**
 * Runs the per-frame game rules for units and five bullet slots, and draws regions, the map and
 * the results screen, all through static state in GameScreen2. updateUnits moves each unit through
 * a timed cycle of numbered states using frameDelta. canSelectUnit accepts only units that are
 * back in state 0 and have stayed there for 1200 units of accumulated delta. handleTouch lets the
 * player grab a unit in state 2, starts a free bullet slot at the touch point and pushes that
 * unit's countdown back to 2000. On a miss it records a tap start instead.
 */
public final class GameLogic {

    /**
     * Draws the sprite of every region that has one.
     */
    public static void renderRegions() {
        // Null entries are skipped, and so are regions with a negative spriteIndex or no loaded
        // sprite, so a region can exist without being drawn.
        for (int i = 0; i < GameScreen2.regions.length; i++) {
            if (GameScreen2.regions[i] == null) continue;
            Region r = GameScreen2.regions[i];
            if (r.spriteIndex < 0 || GameScreen2.sprites[r.spriteIndex] == null) continue;
            AnimatedSprite.drawSprite(GameScreen2.sprites[r.spriteIndex], r.x, r.y,
                    r.frame, 0);
        }
    }

    /**
     * Draws onto the main canvas at the origin.
     */
    public static void renderMap() {
        // Draws into the shared backBuffer, the same target that showResults and the cell helpers
        // use.
        AnimatedSprite.drawLayers(GameScreen2.backBuffer, 0, 0, -1);
    }

    /**
     * Returns true if the unit at index can be selected (not blocked,
     * not special, in idle state, and idle for at least 1200 time units).
     */
    public static boolean canSelectUnit(int index, boolean excludeSpecial) {
        // The block list is checked only when useBlockList is set; a linear scan of the first
        // blockedCount entries rejects any listed index.
        if (GameScreen2.useBlockList) {
            for (int i = 0; i < GameScreen2.blockedCount; i++) {
                if (index == GameScreen2.blockedUnits[i]) return false;
            }
        }
        if (excludeSpecial &&
                (index == GameScreen2.specialUnitA || index == GameScreen2.specialUnitB ||
                 index == GameScreen2.specialUnitC)) {
            return false;
        }
        // attrs[3] is the idle time that updateUnits grows by frameDelta while a unit sits in
        // state 0 and zeroes when it enters or leaves the cycle, so with a delta of 50 a unit
        // becomes selectable 24 frames after returning to state 0.
        if (GameScreen2.units[index].state != 0 ||
                GameScreen2.units[index].attrs[3] < 1200) {
            return false;
        }
        return true;
    }

    /**
     * Advances all unit state timers and the bullet timers each frame.
     */
    public static void updateUnits() {
        if (GameScreen2.units != null) {
            for (int i = 0; i < GameScreen2.units.length; i++) {
                if (GameScreen2.units[i] == null) continue;
                Region u = GameScreen2.units[i];
                int delta = GameScreen2.frameDelta;
                // State 0 is idle: only the idle time in attrs[3] changes, growing by the frame
                // delta.
                if (u.state == 0) {
                    u.attrs[3] += delta;
                } else if (u.state == 5) {
                    u.attrs[3] = 0;
                    if (u.attrs[1] <= 0) {
                        u.attrs[1] = 0;
                        u.animators[0].setAnim(u.getAnimId(0), 1);
                        u.state = 1;
                    } else {
                        u.attrs[1] -= delta;
                    }
                } else if (u.state == 1) {
                    // State 1 waits for that animation to end, then takes a random duration from
                    // randomInt over rangeMin and rangeMax into attrs[0] and starts animation 3
                    // with -1 as its second argument in state 2.
                    if (u.animators[0].isAnimFinished()) {
                        u.attrs[0] = GameScreen2.randomInt(GameScreen2.rangeMin, GameScreen2.rangeMax);
                        u.state = 2;
                        u.animators[0].setAnim(u.getAnimId(3), -1);
                    }
                } else if (u.state == 2) {
                    // State 2 counts attrs[0] down the same way as state 5; handleTouch can reset
                    // it to 2000 while the unit is grabbed, and on expiry animation 1 plays once
                    // in state 3.
                    if (u.attrs[0] <= 0) {
                        u.attrs[0] = 0;
                        u.state = 3;
                        u.animators[0].setAnim(u.getAnimId(1), 1);
                    } else {
                        u.attrs[0] -= delta;
                    }
                } else if (u.state == 3) {
                    // States 3 and 4 both wait for the current animation to finish, clear it with
                    // -1 and return the unit to idle with its idle time zeroed, which restarts the
                    // 1200 wait in canSelectUnit.
                    if (u.animators[0].isAnimFinished()) {
                        u.animators[0].setAnim(-1, 1);
                        u.state = 0;
                        u.attrs[3] = 0;
                    }
                } else if (u.state == 4) {
                    if (u.animators[0].isAnimFinished()) {
                        u.animators[0].setAnim(-1, 1);
                        u.state = 0;
                        u.attrs[3] = 0;
                    }
                }
            }
        }
        // GameScreen2.bulletFlags, timers, values and offsets must already exist, since resetTimers allocates
        // them. Exactly five bullet slots are assumed.
        for (int i = 0; i < 5; i++) {
            // A slot whose animation is -1 counts as free, and its flag, timer and value are
            // cleared every frame; its offset and positions are kept.
            if (GameScreen2.bullets[i].anim != -1) {
                if (GameScreen2.bulletFlags[i]) {
                    // An active, flagged slot counts its timer down and lowers its offset by 80
                    // per 1000 units of delta with integer division, so a delta of 16 lowers it by
                    // 1 and a delta of 10 by 0.
                    if (GameScreen2.bulletTimers[i] > 0) {
                        GameScreen2.bulletTimers[i] -= GameScreen2.frameDelta;
                        GameScreen2.bulletOffsets[i] -= (GameScreen2.frameDelta * 80) / 1000;
                    } else {
                        // When any one flagged slot's timer runs out, resetTimers clears the
                        // flags, timers and values of all five slots, not only this one.
                        resetTimers();
                    }
                }
            } else {
                GameScreen2.bulletFlags[i] = false;
                GameScreen2.bulletTimers[i] = 0;
                GameScreen2.bulletValues[i] = 0;
            }
        }
    }

    /**
     * Clears all bullet timer slots, allocating them on first use.
     */
    public static void resetTimers() {
        for (int i = 0; i < 5; i++) {
            // The arrays are allocated together on the first call only. bulletX and offsets are never
            // cleared here, so offsets keep their values across resets.
            if (GameScreen2.bulletFlags == null) {
                GameScreen2.bulletFlags = new boolean[5];
                GameScreen2.bulletTimers = new int[5];
                GameScreen2.bulletValues = new int[5];
                GameScreen2.bulletX = new int[5];
                GameScreen2.bulletOffsets = new int[5];
            }
            // Bullet animations are not stopped, so a slot with a running animation stays busy for
            // handleTouch after a reset.
            GameScreen2.bulletFlags[i] = false;
            GameScreen2.bulletTimers[i] = 0;
            GameScreen2.bulletValues[i] = 0;
        }
    }

    /**
     * Sorts a 2D array in ascending order by the first column value.
     *
     * @param data 2D array where each row is {key, ...}
     * @param count number of valid rows
     */
    public static void sortByFirstColumn(int[][] data, int count) {
        // Exchange sort: each later row with a smaller key is swapped into position i at once and
        // becomes the new minimum, so after pass i row i holds the smallest key of rows i to
        // count-1. Keys 3,1,2 become 1,3,2 after the first pass and 1,2,3 after the second. Rows
        // past count are untouched, and equal keys are never swapped.
        for (int i = 0; i < count; i++) {
            int min = data[i][0];
            for (int j = i + 1; j < count; j++) {
                if (data[j][0] < min) {
                    min = data[j][0];
                    int[] tmp = data[j];
                    data[j] = data[i];
                    data[i] = tmp;
                }
            }
        }
    }

    /**
     * Displays the result screen: mode icon, value count, elapsed time
     * in seconds and a message.
     */
    public static void showResults() {
        // Slot 7 of cell (9,3) gets 39 for mode 1, 40 for modes 2 and 3, 41 for mode 4 and 42 for
        // any other mode before the cell is drawn, so unknown modes fall to the last choice.
        MapCells.showCell(9, 0);
        if (GameScreen2.levelMode == 1) {
            LevelManager.setTile(9, 3, 7, 39);
            GameScreen2.drawIcon(GameScreen2.backBuffer, 9, 3);
        } else if (GameScreen2.levelMode == 2 || GameScreen2.levelMode == 3) {
            LevelManager.setTile(9, 3, 7, 40);
            GameScreen2.drawIcon(GameScreen2.backBuffer, 9, 3);
        } else if (GameScreen2.levelMode == 4) {
            LevelManager.setTile(9, 3, 7, 41);
            GameScreen2.drawIcon(GameScreen2.backBuffer, 9, 3);
        } else {
            LevelManager.setTile(9, 3, 7, 42);
            GameScreen2.drawIcon(GameScreen2.backBuffer, 9, 3);
        }
        MapCells.showCell(9, 1);
        MapCells.showCell(9, 2);
        String text = "" + GameScreen2.caughtCount + "/" + GameScreen2.targetCount;
        // Elapsed time is rounded up to whole thousands of time units: with a limit of 60000 and
        // 58500 left, (1500 + 999) / 1000 gives 2.
        String time = Integer.toString(
                (GameScreen2.timeLimit - GameScreen2.timeLeft + 999) / 1000);
        // The message choice depends only on whether gameState is 6.
        String msg = DialogManager.getMessage(GameScreen2.gameState == 6);
        GameScreen2.drawText(GameScreen2.backBuffer, msg, 9, 6);
        GameScreen2.drawText(GameScreen2.backBuffer, text, 9, 5, false, 0, 0);
        GameScreen2.drawText(GameScreen2.backBuffer, time, 9, 4, false, 0, 0);
    }

    /**
     * Allocates eight work buffers of the given size.
     */
    public static void allocateArrays(int size) {
        // Each call replaces all eight arrays with new zero-filled ones of the same size and drops
        // their earlier contents.
        GameScreen2.unitMapX = new int[size];
        GameScreen2.unitMapY = new int[size];
        GameScreen2.bulletY = new int[size];
        GameScreen2.tmpD = new int[size];
        GameScreen2.tmpE = new int[size];
        GameScreen2.tmpF = new int[size];
        GameScreen2.tmpG = new int[size];
        GameScreen2.tmpH = new int[size];
    }

    /**
     * Processes pointer input each frame: starts a drag when a unit in
     * state 2 is hit inside its inner area, otherwise records the drag
     * start point.
     */
    public static void handleTouch() {
        // Input is cleared before the early-return checks, so it is discarded even on frames where
        // no touch is handled.
        Input.clear();
        // Nothing happens while a drag is already running, once time is up, or when the pointer is
        // on cell (9,6), the cell that isPointerOnMap tests.
        if (GameScreen2.dragging || GameScreen2.timeLeft <= 0 || MapCells.isPointerOnMap()) return;
        boolean down = GameScreen2.isPointerActive() || GameScreen2.isPointerHeld();
        int hitIdx = -1;
        // Only units in state 2 can be hit, bounds are inclusive on all four sides, and the first
        // match in array order wins.
        if (down) {
            for (int i = 0; i < GameScreen2.units.length; i++) {
                if (GameScreen2.units[i] != null && GameScreen2.units[i].state == 2) {
                    int[] area = GameScreen2.units[i].getBounds();
                    if (area != null
                            && GameScreen2.touchX >= area[0] && GameScreen2.touchX <= area[2]
                            && GameScreen2.touchY >= area[1] && GameScreen2.touchY <= area[3]) {
                        hitIdx = i;
                        break;
                    }
                }
            }
        }
        // A grab needs isPointerHeld; a hit while the pointer is only active matches neither
        // branch, so nothing happens.
        if (hitIdx >= 0 && GameScreen2.isPointerHeld()) {
            GameScreen2.tapMode = false;
            GameScreen2.selectedUnit = hitIdx;
            // Selecting a unit queues command 21 when attrs[2] is 0 and command 20 when it is 1;
            // any other value queues nothing.
            if (GameScreen2.units[GameScreen2.selectedUnit].attrs[2] == 0) {
                GameScreen2.queueCommand(21, 1);
            } else if (GameScreen2.units[GameScreen2.selectedUnit].attrs[2] == 1) {
                GameScreen2.queueCommand(20, 1);
            }
            int[] bounds = GameScreen2.units[hitIdx].getBounds();
            // The drag area leaves out a strip at the bottom of the bounds, 17 high when attrs[4]
            // is 100 and 6 high otherwise, and its left, right and top edges are exclusive. With
            // vertical bounds of 100 to 160 and attrs[4] of 100, y must be between 101 and 143.
            int gripHeight = GameScreen2.units[hitIdx].attrs[4] == 100 ? 17 : 6;
            if (GameScreen2.touchX > bounds[0] && GameScreen2.touchX < bounds[2] &&
                    GameScreen2.touchY > bounds[1] && GameScreen2.touchY <= bounds[3] - gripHeight) {
                GameScreen2.dragging = true;
                GameScreen2.tapDone = false;
                // The first free bullet slot, one whose animation is -1, starts at the touch point
                // with a random variant from randomInt(0, 3); if all five slots are busy, none
                // starts.
                for (int i = 0; i < 5; i++) {
                    if (GameScreen2.bullets[i].anim != -1) continue;
                    GameScreen2.bullets[i].playAnim(0, 1);
                    GameScreen2.bullets[i].variant = GameScreen2.randomInt(0, 3);
                    GameScreen2.bullets[i].x = GameScreen2.touchX;
                    GameScreen2.bullets[i].y = GameScreen2.touchY;
                    break;
                }
                GameScreen2.touchEffect.playAnim(3, 1);
                // Setting attrs[0] to 2000 restarts the state 2 countdown in updateUnits, so the
                // grabbed unit stays in state 2 for 2000 more units of delta.
                GameScreen2.units[hitIdx].attrs[0] = 2000;
            } else {
                // A hit outside the drag area still selects the unit but only records a tap start.
                GameScreen2.dragging = false;
                GameScreen2.tapMode = true;
                GameScreen2.dragStartX = GameScreen2.touchX;
                GameScreen2.dragStartY = GameScreen2.touchY;
            }
        } else if (GameScreen2.isPointerHeld()) {
            GameScreen2.tapMode = true;
            GameScreen2.dragStartX = GameScreen2.touchX;
            GameScreen2.dragStartY = GameScreen2.touchY;
            // On a miss, dragStartX is held at least 50 from the right screen edge, e.g. 190 on a
            // 240-wide screen, before the miss effect and command 16.
            if (GameScreen2.dragStartX > Screen.width - 50) {
                GameScreen2.dragStartX = Screen.width - 50;
            }
            OptionsMenu.playMissEffect();
            GameScreen2.queueCommand(16, 1);
        }
    }
}
