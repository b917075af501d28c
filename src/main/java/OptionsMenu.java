import javax.microedition.rms.RecordStore;

/**
 * The saved game: the progress tables of GameScreen2, staged into GameCore's save arrays and
 * kept as the 3768 bytes of packSaveData in record 1 of a record store of their own. Staging:
 * counters[0..4] the stages' unlocked levels, gridA stars, gridB stars revealed, gridC stars
 * reached, gridD levels done, gridE levels to reveal, slotValues and slotFlags the modes'
 * progress and reveals, values[0..3] the modes open, gridF[s][0] the stage's unlock shown.
 */
public final class OptionsMenu {
    static final String STORE = "progress";

    /** A saved game exists. */
    public static boolean hasSave() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            boolean saved = store.getNumRecords() > 0;
            store.closeRecordStore();
            return saved;
        } catch (Exception e) {
            return false;
        }
    }

    /** The progress of a new game: stage 0 open at its first level, nothing else. */
    static void newGame() {
        GameScreen2.stageStars = new int[] {0, -1, -1, -1, -1};
        GameScreen2.starCounts = new int[5][5];
        GameScreen2.starsEarned = new int[5][5];
        GameScreen2.targetStars = new int[5][5];
        GameScreen2.levelGrid = new boolean[5][5];
        GameScreen2.stageFlags = new boolean[5][5];
        GameScreen2.progress = new int[4];
        GameScreen2.progressDone = new boolean[4];
        GameScreen2.modeOpen = new boolean[4];
        GameScreen2.stageSeen = new boolean[] {true, false, false, false, false};
    }

    /** Loads the saved game (into saveBuffer and the progress tables); with none, a new game. */
    public static void setMode(int m) {
        GameScreen2.saveBuffer = null;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            GameScreen2.saveBuffer = store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) {
        }
        newGame();
        if (GameScreen2.saveBuffer != null) {
            GameCore.initGameArrays();
            GameCore.loadSaveData();
            for (int s = 0; s < 5; s++) {
                GameScreen2.stageStars[s] = GameScreen2.counters[s];
                GameScreen2.stageSeen[s] = s == 0 || GameScreen2.gridF[s][0] == 1;
                for (int l = 0; l < 5; l++) {
                    GameScreen2.starCounts[s][l] = GameScreen2.gridA[s][l];
                    GameScreen2.starsEarned[s][l] = GameScreen2.gridB[s][l];
                    GameScreen2.targetStars[s][l] = GameScreen2.gridC[s][l];
                    GameScreen2.levelGrid[s][l] = GameScreen2.gridD[s][l] == 1;
                    GameScreen2.stageFlags[s][l] = GameScreen2.gridE[s][l] == 1;
                }
            }
            for (int i = 0; i < 4; i++) {
                GameScreen2.progress[i] = GameScreen2.slotValues[i];
                GameScreen2.progressDone[i] = GameScreen2.slotFlags[i];
                GameScreen2.modeOpen[i] = GameScreen2.values[i] == 1;
            }
        }
    }

    /** Saves the game as it is now. */
    public static void setOption(int slot) {
        for (int s = 0; s < 5; s++) {
            GameScreen2.counters[s] = GameScreen2.stageStars[s];
            GameScreen2.gridF[s][0] = GameScreen2.stageSeen[s] ? 1 : 0;
            for (int l = 0; l < 5; l++) {
                GameScreen2.gridA[s][l] = GameScreen2.starCounts[s][l];
                GameScreen2.gridB[s][l] = GameScreen2.starsEarned[s][l];
                GameScreen2.gridC[s][l] = GameScreen2.targetStars[s][l];
                GameScreen2.gridD[s][l] = GameScreen2.levelGrid[s][l] ? 1 : 0;
                GameScreen2.gridE[s][l] = GameScreen2.stageFlags[s][l] ? 1 : 0;
            }
        }
        for (int i = 0; i < 4; i++) {
            GameScreen2.slotValues[i] = GameScreen2.progress[i];
            GameScreen2.slotFlags[i] = GameScreen2.progressDone[i];
            GameScreen2.values[i] = GameScreen2.modeOpen[i] ? 1 : 0;
        }
        GameCore.packSaveData();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() < 1) {
                store.addRecord(GameScreen2.saveBuffer, 0, GameScreen2.saveBuffer.length);
            } else {
                store.setRecord(1, GameScreen2.saveBuffer, 0, GameScreen2.saveBuffer.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Erases the saved game; the progress is that of a new game. */
    public static void clearOptions() {
        GameScreen2.saveBuffer = null;
        newGame();
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (Exception e) {
        }
    }

    public static void applyOptions() {
        clearOptions();
    }

    /** Keeps the reveals just shown. */
    public static void setPanel(int p) {
        setOption(0);
    }

    /** Keeps stars and unlocks that changed. */
    public static void updateOptions(int slot) {
        setOption(slot);
    }

    /** A tap in a level that caught nothing: the miss effect plays where it landed. */
    public static void playMissEffect() {
        GameScreen2.touchEffect.x = GameScreen2.dragStartX;
        GameScreen2.touchEffect.y = GameScreen2.dragStartY;
        GameScreen2.touchEffect.playAnim(1, 1);
    }
}
