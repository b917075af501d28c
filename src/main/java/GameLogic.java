public final class GameLogic {

    /**
     * Draws the sprite of every region that has one.
     */
    public static void renderEffects() {
        // Null slots and regions whose sprite index is negative or not loaded are skipped, so a
        // region can exist without being drawn.
        for (int i = 0; i < Game.regions.length; i++) {
            if (Game.regions[i] == null) continue;
            Region r = Game.regions[i];
            if (r.spriteIndex < 0 || Game.sprites[r.spriteIndex] == null) continue;
            AnimatedSprite.drawSprite(Game.sprites[r.spriteIndex], r.x, r.y,
                    r.frame, 0);
        }
    }

    /**
     * Draws onto the main canvas at the origin.
     */
    public static void renderMap() {
        AnimatedSprite.drawImage(Game.canvas, 0, 0, -1);
    }

    /**
     * Returns true if the unit at index can be selected (not blocked,
     * not special, in idle state, and idle for at least 1200 time units).
     */
    public static boolean canSelectUnit(int index, boolean excludeSpecial) {
        // The block list is read only up to blockedCount; entries past it are ignored.
        if (Game.useBlockList) {
            for (int i = 0; i < Game.blockedCount; i++) {
                if (index == Game.blockedUnits[i]) return false;
            }
        }
        if (excludeSpecial &&
                (index == Game.specialUnitA || index == Game.specialUnitB ||
                 index == Game.specialUnitC)) {
            return false;
        }
        // The idle time in attrs[3] grows only in state 0 and is zeroed on every return to state
        // 0, so a unit that just went idle stays unselectable until 1200 has built up.
        if (Game.units[index].state != 0 ||
                Game.units[index].attrs[3] < 1200) {
            return false;
        }
        return true;
    }

    /**
     * Advances all unit state timers and the bullet timers each frame.
     */
    public static void updateUnits() {
        // Each state runs a countdown or waits for a one-shot animation. A countdown may go below
        // zero after a subtraction; it is clamped to 0 and the state changes on the following
        // frame.
        if (Game.units != null) {
            for (int i = 0; i < Game.units.length; i++) {
                if (Game.units[i] == null) continue;
                Region u = Game.units[i];
                int delta = Game.frameDelta;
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
                    if (u.animators[0].isAnimFinished()) {
                        // This delay is counted down in state 2; handleTouch overwrites it with
                        // 2000 when a drag starts.
                        u.attrs[0] = Game.randomInt(Game.rangeMin, Game.rangeMax);
                        u.state = 2;
                        u.animators[0].setAnim(u.getAnimId(3), -1);
                    }
                } else if (u.state == 2) {
                    if (u.attrs[0] <= 0) {
                        u.attrs[0] = 0;
                        u.state = 3;
                        u.animators[0].setAnim(u.getAnimId(1), 1);
                    } else {
                        u.attrs[0] -= delta;
                    }
                } else if (u.state == 3) {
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
        // Game.flags, timers, values and offsets must already exist, since resetTimers allocates
        // them. Exactly five bullet slots are assumed.
        for (int i = 0; i < 5; i++) {
            if (Game.bullets[i].anim != -1) {
                if (Game.flags[i]) {
                    if (Game.timers[i] > 0) {
                        Game.timers[i] -= Game.frameDelta;
                        // Multiplying before dividing keeps small deltas from being lost: a delta
                        // of 50 gives 4, but any delta under 13 still gives 0.
                        Game.offsets[i] -= (Game.frameDelta * 80) / 1000;
                    } else {
                        // This clears all five slots, not just slot i, so later slots in this same
                        // pass see their flag already false.
                        resetTimers();
                    }
                }
            } else {
                Game.flags[i] = false;
                Game.timers[i] = 0;
                Game.values[i] = 0;
            }
        }
    }

    /**
     * Clears all bullet timer slots, allocating them on first use.
     */
    public static void resetTimers() {
        for (int i = 0; i < 5; i++) {
            // The arrays are allocated together on the first call only. tmpX and offsets are never
            // cleared here, so offsets keep their values across resets.
            if (Game.flags == null) {
                Game.flags = new boolean[5];
                Game.timers = new int[5];
                Game.values = new int[5];
                Game.tmpX = new int[5];
                Game.offsets = new int[5];
            }
            Game.flags[i] = false;
            Game.timers[i] = 0;
            Game.values[i] = 0;
        }
    }

    /**
     * Sorts a 2D array in ascending order by the first column value.
     *
     * @param data 2D array where each row is {key, ...}
     * @param count number of valid rows
     */
    public static void sortByFirstColumn(int[][] data, int count) {
        // Whole row references are swapped, so the other columns stay with their key. Rows at
        // count and beyond are untouched, and the order of equal keys may change.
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
        MapCells.showCell(9, 0);
        // Modes 2 and 3 share tile 40, and any mode not listed falls back to tile 42.
        if (Game.mode == 1) {
            LevelManager.setTile(9, 3, 7, 39);
            Game.drawIcon(Game.canvas, 9, 3);
        } else if (Game.mode == 2 || Game.mode == 3) {
            LevelManager.setTile(9, 3, 7, 40);
            Game.drawIcon(Game.canvas, 9, 3);
        } else if (Game.mode == 4) {
            LevelManager.setTile(9, 3, 7, 41);
            Game.drawIcon(Game.canvas, 9, 3);
        } else {
            LevelManager.setTile(9, 3, 7, 42);
            Game.drawIcon(Game.canvas, 9, 3);
        }
        MapCells.showCell(9, 1);
        MapCells.showCell(9, 2);
        String text = "" + Game.curValue + "/" + Game.maxValue;
        String time = Integer.toString(
                (Game.timeLimit - Game.timeLeft + 999) / 1000);
        String msg = DialogManager.getMessage(Game.state == 6);
        Game.drawLabel(Game.canvas, 9, 6, msg);
        Game.drawText(Game.canvas, text, 9, 5, false, 0, 0);
        Game.drawText(Game.canvas, time, 9, 4, false, 0, 0);
    }

    /**
     * Allocates eight work buffers of the given size.
     */
    public static void allocateArrays(int size) {
        Game.tmpA = new int[size];
        Game.tmpB = new int[size];
        Game.tmpC = new int[size];
        Game.tmpD = new int[size];
        Game.tmpE = new int[size];
        Game.tmpF = new int[size];
        Game.tmpG = new int[size];
        Game.tmpH = new int[size];
    }

    /**
     * Processes pointer input each frame: starts a drag when a unit in
     * state 2 is hit inside its inner area, otherwise records the drag
     * start point.
     */
    public static void handleTouch() {
        // Input is cleared before the early return, so it is dropped even while a drag is running
        // or time has run out.
        Input.clear();
        if (Game.dragging || Game.timeLeft <= 0 || MapCells.isPointerOnMap()) return;
        boolean down = Game.isPointerActive() || Game.isPointerHeld();
        int hitIdx = -1;
        if (down) {
            for (int i = 0; i < Game.units.length; i++) {
                if (Game.units[i] != null && Game.units[i].state == 2) {
                    int[] area = Game.units[i].getBounds();
                    // This broad hit test includes the edges. Starting a drag needs the stricter
                    // test below.
                    if (area != null
                            && Game.pointerX >= area[0] && Game.pointerX <= area[2]
                            && Game.pointerY >= area[1] && Game.pointerY <= area[3]) {
                        hitIdx = i;
                        break;
                    }
                }
            }
        }
        if (hitIdx >= 0 && Game.isPointerHeld()) {
            Game.tapMode = false;
            Game.selectedUnit = hitIdx;
            if (Game.units[Game.selectedUnit].attrs[2] == 0) {
                Game.playSound(21, 1);
            } else if (Game.units[Game.selectedUnit].attrs[2] == 1) {
                Game.playSound(20, 1);
            }
            int[] bounds = Game.units[hitIdx].getBounds();
            int cx = Game.pointerX;
            int cy = Game.pointerY;
            // The bottom strip of the unit is excluded from dragging: 17 high when attrs[4] is
            // 100, otherwise 6.
            int hp = Game.units[hitIdx].attrs[4] == 100 ? 17 : 6;
            if (Game.pointerX > bounds[0] && Game.pointerX < bounds[2] &&
                    Game.pointerY > bounds[1] && Game.pointerY <= bounds[3] - hp) {
                Game.dragging = true;
                Game.tapDone = false;
                // Only the first bullet slot whose anim is -1 is used; if all five are busy, no
                // bullet is spawned.
                for (int i = 0; i < 5; i++) {
                    if (Game.bullets[i].anim != -1) continue;
                    Game.bullets[i].setState(0, 1);
                    Game.bullets[i].variant = Game.randomInt(0, 3);
                    Game.bullets[i].x = cx;
                    Game.bullets[i].y = cy;
                    break;
                }
                Game.effects.setState(3, 1);
                Game.units[hitIdx].attrs[0] = 2000;
            } else {
                Game.dragging = false;
                Game.tapMode = true;
                Game.dragStartX = Game.pointerX;
                Game.dragStartY = Game.pointerY;
            }
        } else if (Game.isPointerHeld()) {
            Game.tapMode = true;
            Game.dragStartX = Game.pointerX;
            Game.dragStartY = Game.pointerY;
            // The x position is kept at least 50 from the right screen edge.
            if (Game.dragStartX > Screen.width - 50) {
                Game.dragStartX = Screen.width - 50;
            }
            OptionsMenu.reset();
            Game.playSound(16, 1);
        }
    }
}
