/*
 * Checks that packSaveData and loadSaveData carry the game arrays through saveBuffer and back, and
 * that a buffer of another length is not loaded. Values sit at first and last indices, so a
 * shifted offset would show.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameCoreTest {

    @Test
    public void packedSaveLoadsBackAtItsOffsets() {
        GameCore.initGameArrays();
        GameScreen2.slotValues[3] = 9;
        GameScreen2.slotFlags[1] = true;
        GameScreen2.counters[9] = -5;
        GameScreen2.gridA[0][0] = 7;
        GameScreen2.gridC[9][5] = 300;
        GameScreen2.values[0] = 1 << 20;
        GameScreen2.gridG[9][5] = 42;
        GameCore.packSaveData();
        byte[] save = GameScreen2.saveBuffer;
        // The asserts pin the layout. slotValues takes a byte each from 0, and slotFlags from 4
        // (flag 1 is byte 5). counters are four-byte ints from 8, so index 9 is at 8 + 9 * 4 = 44.
        // gridA starts at 48, values at 768, and gridG[9][5] is at 1764.
        assertEquals(3768, save.length);
        assertEquals(9, save[3]);
        assertEquals(1, save[5]);
        assertEquals(-5, GameScreen2.readInt(save, 8 + 36));
        assertEquals(7, GameScreen2.readInt(save, 48));
        assertEquals(1 << 20, GameScreen2.readInt(save, 768));
        assertEquals(42, GameScreen2.readInt(save, 1764));

        // initGameArrays clears every array first, so each value asserted after loadSaveData must
        // have come from the buffer.
        GameCore.initGameArrays();
        GameScreen2.saveBuffer = save;
        GameCore.loadSaveData();
        assertArrayEquals(new int[] {0, 0, 0, 9}, GameScreen2.slotValues);
        assertTrue(GameScreen2.slotFlags[1]);
        assertEquals(-5, GameScreen2.counters[9]);
        assertEquals(300, GameScreen2.gridC[9][5]);
        assertEquals(1 << 20, GameScreen2.values[0]);
        assertEquals(42, GameScreen2.gridG[9][5]);
    }

    @Test
    public void aSaveOfAnotherLengthIsIgnored() {
        GameCore.initGameArrays();
        GameScreen2.counters[0] = 4;
        // 100 bytes is not the packed length, so loadSaveData leaves counters[0] at the 4 set
        // before it.
        GameScreen2.saveBuffer = new byte[100];
        GameCore.loadSaveData();
        assertEquals(4, GameScreen2.counters[0]);
    }
}
