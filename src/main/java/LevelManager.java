/**
 * Loads level layers and works out cell geometry on GameScreen2's shared state. loadLevelData uses
 * resource ids four per layer, filling layerData, layerBytes, layerPalettes and layerSprites at
 * index layerCount. initMapView then passes each complete layer to Cursor.buildLayer and sizes the
 * view and cell cache from layer 0, and reloadMapView repeats the build with rebuildLayer.
 * cellData holds working values that setTile changes and that the restore and reset methods copy
 * back from baseTiles. getCenterOf returns the shared centerPoint array, so the next call
 * overwrites its result.
 */
public final class LevelManager {

    static int getBaseTile(int layer, int x, int y) {
        return GameScreen2.baseTiles[layer][x][y];
    }

    public static void updateAllLayers() {
        for (int i = 0; i < GameScreen2.layerCount; i++) {
            Cursor.updateLayer(i);
        }
    }

    public static int[] getCenterOf(int cls, int idx, boolean flag) {
        // The rect starts as a zero-size box at the cell's position, indexes 2 and 3, which
        // applyCellBounds widens to the frame's bounds; with an empty sprite slot it stays a point
        // and the centre is that position.
        short[] cell = GameScreen2.cellData[cls][idx];
        GameScreen2.cellRect[0] = cell[2];
        GameScreen2.cellRect[1] = cell[3];
        GameScreen2.cellRect[2] = GameScreen2.cellRect[0];
        GameScreen2.cellRect[3] = GameScreen2.cellRect[1];
        applyCellBounds(GameScreen2.cellRect, cls, idx, false);
        // Halving by shift: a rect of 10, 20, 30, 41 gives the centre 20, 30, the odd sum 61
        // rounding down.
        GameScreen2.centerPoint[0] = (GameScreen2.cellRect[0] + GameScreen2.cellRect[2]) >> 1;
        GameScreen2.centerPoint[1] = (GameScreen2.cellRect[1] + GameScreen2.cellRect[3]) >> 1;
        return GameScreen2.centerPoint;
    }

    public static void restoreLayer(int layer) {
        // Restore tiles in reverse using per-row counts
        for (int row = GameScreen2.baseTiles[layer].length - 1; row >= 0; row--) {
            // Each row stores its extra column count at index 4, so a value of 3 there copies
            // columns 0 to 7.
            int cols = 5 + GameScreen2.baseTiles[layer][row][4];
            for (int col = cols - 1; col >= 0; col--) {
                GameScreen2.cellData[layer][row][col] = GameScreen2.baseTiles[layer][row][col];
            }
        }
    }

    public static void setTile(int layer, int row, int col, int value) {
        // The value is narrowed to short, keeping only its low 16 bits; -350 fits unchanged.
        GameScreen2.cellData[layer][row][col] = (short) value;
    }

    public static boolean rectsOverlap(int[] rectA, int[] rectB) {
        // Edges are inclusive: rects 0,0,10,10 and 10,0,20,10 share the line x=10 and count as
        // overlapping.
        if (rectA[0] > rectB[2] || rectA[2] < rectB[0]
                || rectA[1] > rectB[3] || rectA[3] < rectB[1]) {
            return false;
        }
        return true;
    }

    public static void loadLevelData() {
        boolean doGc = false;

        // Check if we started from the first resource index
        if (GameScreen2.resourceIndex == 0) {
            GameScreen2.loadAsset("/4");
            doGc = true;
        }

        // Ensure layer byte array is initialized
        GameScreen2.layerCount = 0;
        if (GameScreen2.layerBytes == null) {
            GameScreen2.layerBytes = new byte[5][4];
        } else if (GameScreen2.layerBytes[0] == null) {
            GameScreen2.layerBytes = new byte[5][4];
        }

        // Read and build each layer
        while (GameScreen2.resourceIndex < GameScreen2.resourceIds.length) {
            GameScreen2.layerData[GameScreen2.layerCount] =
                    GameScreen2.readAsset(GameScreen2.resourceIds[GameScreen2.resourceIndex++]);

            // First four bytes of the next resource
            byte[] meta = GameScreen2.readAsset(GameScreen2.resourceIds[GameScreen2.resourceIndex++]);
            GameScreen2.layerBytes[GameScreen2.layerCount][0] = meta[0];
            GameScreen2.layerBytes[GameScreen2.layerCount][1] = meta[1];
            GameScreen2.layerBytes[GameScreen2.layerCount][2] = meta[2];
            GameScreen2.layerBytes[GameScreen2.layerCount][3] = meta[3];

            GameScreen2.layerPalettes[GameScreen2.layerCount] =
                    GameScreen2.readAsset(GameScreen2.resourceIds[GameScreen2.resourceIndex++]);

            // Sprite data
            byte[] sprData = GameScreen2.readAsset(GameScreen2.resourceIds[GameScreen2.resourceIndex++]);
            GameScreen2.layerSprites[GameScreen2.layerCount] = new Sprite();
            GameScreen2.layerSprites[GameScreen2.layerCount].load(sprData, 0);

            int count = GameScreen2.layerSprites[GameScreen2.layerCount].frameCount;
            // Modules are set up for every frame before buildImages runs.
            for (int i = 0; i < count; i++) {
                GameScreen2.layerSprites[GameScreen2.layerCount].initModules(i, 0, -1, -1);
            }
            GameScreen2.layerSprites[GameScreen2.layerCount].buildImages();

            int lastIdx = GameScreen2.layerSprites[GameScreen2.layerCount].lastIndex();
            // bindEnabled is false only for the call on the last index and is set back to true
            // right after it.
            Sprite.bindEnabled = false;
            GameScreen2.layerSprites[GameScreen2.layerCount].initModules(lastIdx, 0, -1, -1);
            Sprite.bindEnabled = true;

            GameScreen2.layerCount++;
        }

        // After the loop the index is at or past the end; only an exact match, when every id was
        // used, flushes the sprites.
        if (GameScreen2.resourceIndex == GameScreen2.resourceIds.length) {
            GameScreen2.flushSprites();
        }

        // If we started from resource index 0, trigger GC
        if (doGc == true) {
            System.gc();
        }
    }

    public static boolean isInBounds(int x, int y) {
        int w = Screen.width;
        int h = Screen.height;
        // Both ranges are inclusive, so x equal to Screen.width still counts as inside.
        if (x < 0 || x > w) {
            return false;
        }
        return (y >= 0 && y <= h);
    }

    public static void initMapView() {
        // Map size comes from frame 0 of layer 0's sprite, so loadLevelData must have filled layer
        // 0 first.
        GameScreen2.mapWidth = GameScreen2.layerSprites[0].getX(0);
        GameScreen2.mapHeight = GameScreen2.layerSprites[0].getY(0);

        Cursor.initCamera(Screen.width, Screen.height,
                GameScreen2.mapWidth, GameScreen2.mapHeight);

        for (int i = 0; i < GameScreen2.layerCount; i++) {
            // A layer missing its data, meta bytes or palette is skipped, not built.
            if (null != GameScreen2.layerData[i]
                    && null != GameScreen2.layerBytes[i]
                    && GameScreen2.layerBytes[i] != null
                    && GameScreen2.layerPalettes[i] != null) {
                Cursor.buildLayer(i, GameScreen2.layerBytes[i],
                        GameScreen2.layerData[i], GameScreen2.layerPalettes[i],
                        GameScreen2.layerSprites[i]);
            }
        }

        GameScreen2.viewWidth = Cursor.layerBounds[0][5];
        GameScreen2.viewHeight = Cursor.layerBounds[0][6];

        // Cell size is taken from layer 0's first built image, so layer 0 must have been built by
        // the loop above.
        GameScreen2.cellHeight = Cursor.layerImages[0][0].getHeight();
        GameScreen2.cellWidth = Cursor.layerImages[0][0].getWidth();

        GameScreen2.flushSprites();

        // Integer division rounds down, then 1 is added: a view 240 wide with cells 32 wide gives
        // 8 columns.
        GameScreen2.cols = GameScreen2.viewWidth / GameScreen2.cellWidth + 1;
        GameScreen2.rows = GameScreen2.viewHeight / GameScreen2.cellHeight + 1;

        // cellTotal and the length of cellCache are both cols times rows.
        GameScreen2.cellCache = new int[GameScreen2.cellTotal = GameScreen2.cols * GameScreen2.rows];
    }

    public static void restoreCell(int layer, int row) {
        // Same per-row copy as restoreLayer, for this one row.
        int cols = 5 + GameScreen2.baseTiles[layer][row][4];
        for (int col = cols - 1; col >= 0; col--) {
            GameScreen2.cellData[layer][row][col] = GameScreen2.baseTiles[layer][row][col];
        }
    }

    static void applyCellBounds(int[] rect, int layer, int cellIdx, boolean flipped) {
        short[] cell = GameScreen2.cellData[layer][cellIdx];
        // Index 5 picks the sprite slot, indexes 7 and 6 go to placeSprite, and indexes 2 and 3
        // are the position.
        short spriteId = cell[5];
        short size1 = cell[7];
        short size2 = cell[6];

        Sprite spr = GameScreen2.sprites[spriteId];
        // An empty sprite slot leaves rect unchanged.
        if (spr == null) {
            return;
        }

        int sprSize = size2;
        // A non-negative value has its 0x600 bits cleared first, so 0x603 is passed as 3; a
        // negative one selects the placeSprite overload without it.
        if (sprSize >= 0) {
            spr.placeSprite(rect, sprSize & ~0x600, size1, cell[2], cell[3]);
        } else {
            spr.placeSprite(rect, size1, cell[2], cell[3]);
        }
    }

    public static boolean canAdvanceLevel() {
        // True only while the pointer is held and currentScene is 9 or lower.
        if (GameScreen2.isPointerHeld() && GameScreen2.currentScene <= 9) {
            return true;
        }
        return false;
    }

    public static void getCellRect(int[] out, int layer, int cellIdx) {
        short[] cell = GameScreen2.cellData[layer][cellIdx];
        out[0] = cell[2];
        out[1] = cell[3];
        // Here indexes 5 and 6 are width and height added to the position: x 10 with width 20
        // gives a right edge of 30.
        out[2] = cell[5] + out[0];
        out[3] = cell[6] + out[1];
    }

    /**
     * getCellRect for a cell of any type: a sprite cell (type 1) gives the bounds of its frame at
     * its position, any other cell its box.
     */
    public static void getCellRect(int[] out, int layer, int cellIdx, boolean flipped) {
        short[] cell = GameScreen2.cellData[layer][cellIdx];
        if (cell[0] != 1) {
            getCellRect(out, layer, cellIdx);
            return;
        }
        // The box starts as a point at the cell position for applyCellBounds to widen; with no
        // sprite in the slot the point is what comes back.
        out[0] = out[2] = cell[2];
        out[1] = out[3] = cell[3];
        applyCellBounds(out, layer, cellIdx, flipped);
    }

    static void resetCell(int layer, int row, int col) {
        // Puts back one stored value, undoing a setTile at the same place.
        GameScreen2.cellData[layer][row][col] = GameScreen2.baseTiles[layer][row][col];
    }

    public static void reloadMapView() {
        // Only in gameState 11 is the map size read again; otherwise the previous mapWidth and
        // mapHeight are used.
        if (GameScreen2.gameState == 11) {
            GameScreen2.mapWidth = GameScreen2.layerSprites[0].getX(0);
            GameScreen2.mapHeight = GameScreen2.layerSprites[0].getY(0);
        }

        Cursor.initCamera(Screen.width, Screen.height,
                GameScreen2.mapWidth, GameScreen2.mapHeight);

        for (int i = 0; i < GameScreen2.layerCount; i++) {
            if (null != GameScreen2.layerData[i]
                    && null != GameScreen2.layerBytes[i]
                    && GameScreen2.layerBytes[i] != null
                    && GameScreen2.layerPalettes[i] != null) {
                Cursor.rebuildLayer(i, GameScreen2.layerBytes[i],
                        GameScreen2.layerData[i], GameScreen2.layerPalettes[i],
                        GameScreen2.layerSprites[i]);
            }
        }

        // Unlike initMapView, this leaves the cell size, grid counts and cellCache as they were.
        GameScreen2.viewWidth = Cursor.layerBounds[0][5];
        GameScreen2.viewHeight = Cursor.layerBounds[0][6];
    }
}
