/*
 * Checks that progress survives Harness.restart, which closes and starts the game again. The first
 * test wins the first level through LevelTest and then reads the stars and percentage back. The
 * second test writes known values into every saved table of GameScreen2 and calls
 * OptionsMenu.setOption(0) before restarting. After Harness.toMenu, it expects each table
 * unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The saved game survives closing and starting the game again. */
public class SaveTest {

    @Test
    public void progressMadeInALevelIsThereAfterARestart() throws Exception {
        LevelTest.level();
        LevelTest.win();

        Harness.restart();
        Harness.toMenu();
        // One win gives at least two stars to level 0 of stage 0. It shows 4% as the total and
        // leaves 2 in stageStars[0].
        assertEquals("4%", GameScreen2.pendingStr);
        assertEquals(GameScreen2.targetStars[0][0], GameScreen2.starCounts[0][0]);
        assertTrue(GameScreen2.starCounts[0][0] >= 2);
        assertEquals(2, GameScreen2.stageStars[0]);
    }

    @Test
    public void everySavedTableComesBack() throws Exception {
        Harness.menu();
        // stars and open are reused for several tables; progress takes stars from index 1, so {2,
        // -1, 4, -1} is expected back.
        int[] stars = {0, 2, -1, 4, -1};
        boolean[] open = {true, false, true, false};
        int[][] ints = {{1, 2, 3, 0, 1}, {3, 2, 1, 0, 0}, {2, 2, 0, 0, 0}};
        boolean[] row = {true, false, true, true, false};
        System.arraycopy(stars, 0, GameScreen2.stageStars, 0, 5);
        System.arraycopy(open, 0, GameScreen2.modeOpen, 0, 4);
        System.arraycopy(open, 0, GameScreen2.progressDone, 0, 4);
        System.arraycopy(stars, 1, GameScreen2.progress, 0, 4);
        System.arraycopy(ints[0], 0, GameScreen2.starCounts[1], 0, 5);
        System.arraycopy(ints[1], 0, GameScreen2.starsEarned[2], 0, 5);
        System.arraycopy(ints[2], 0, GameScreen2.targetStars[3], 0, 5);
        // The same boolean row goes into row 4 of levelGrid and row 1 of stageFlags, so a mix-up
        // of tables would still fail on the other rows.
        System.arraycopy(row, 0, GameScreen2.levelGrid[4], 0, 5);
        System.arraycopy(row, 0, GameScreen2.stageFlags[1], 0, 5);
        GameScreen2.stageSeen[3] = true;
        OptionsMenu.setOption(0);

        Harness.restart();
        Harness.toMenu();
        assertArrayEquals(stars, GameScreen2.stageStars);
        assertArrayEquals(open, GameScreen2.modeOpen);
        assertArrayEquals(open, GameScreen2.progressDone);
        assertArrayEquals(new int[] {2, -1, 4, -1}, GameScreen2.progress);
        assertArrayEquals(ints[0], GameScreen2.starCounts[1]);
        assertArrayEquals(ints[1], GameScreen2.starsEarned[2]);
        assertArrayEquals(ints[2], GameScreen2.targetStars[3]);
        assertArrayEquals(row, GameScreen2.levelGrid[4]);
        assertArrayEquals(row, GameScreen2.stageFlags[1]);
        // stageSeen is compared whole, so its other entries must come back as listed too, not just
        // index 3.
        assertArrayEquals(new boolean[] {true, false, false, true, false}, GameScreen2.stageSeen);
    }
}
