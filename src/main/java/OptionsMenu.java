import javax.microedition.rms.RecordStore;

/**
 * The saved game: GameCore.packSaveData's 3768 bytes, kept as record 1 of its own record store.
 */
public final class OptionsMenu {
    static final String STORE = "progress";

    /** A saved game exists. */
    public static boolean isOpen() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            boolean saved = store.getNumRecords() > 0;
            store.closeRecordStore();
            return saved;
        } catch (Exception e) {
            return false;
        }
    }

    /** 2 reads the saved game into saveBuffer; any other mode writes the game as it is now. */
    public static void setMode(int m) {
        if (m == 2) {
            try {
                RecordStore store = RecordStore.openRecordStore(STORE, false);
                GameScreen2.saveBuffer = store.getRecord(1);
                store.closeRecordStore();
            } catch (Exception e) {
                GameScreen2.saveBuffer = null;
            }
        } else {
            setOption(m);
        }
    }

    /** Writes the game as it is now. */
    public static void setOption(int slot) {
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

    /** Erases the saved game. */
    public static void clearOptions() {
        GameScreen2.saveBuffer = null;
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
    public static void reset() {
        GameScreen2.effects.x = GameScreen2.dragStartX;
        GameScreen2.effects.y = GameScreen2.dragStartY;
        GameScreen2.effects.setState(1, 1);
    }
}
