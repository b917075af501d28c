import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The saved game survives closing and starting the game again. */
public class SaveTest {

    @Test
    public void progressMadeInALevelIsThereAfterARestart() throws Exception {
        LevelTest.level(11);
        for (int k = 0; k < 5; k++) {
            LevelTest.catchUnit(k);
        }
        assertTrue(GameScreen2.blocked[3]);

        Harness.restart();
        Harness.toMenu();
        assertEquals("4%", GameScreen2.pendingStr);
        assertEquals(3, GameScreen2.starCounts[0][0]);
        assertEquals(2, GameScreen2.stageStars[0]);
        assertTrue(GameScreen2.blocked[3]);
        assertTrue(Strings.isSoundEnabled());
    }

    @Test
    public void continueKeepsTheSavedProgress() throws Exception {
        LevelTest.level(9);
        GameScreen2.starCounts[0][0] = 2;
        OptionsMenu.setOption(0);
        OptionsMenu.newGame();
        Harness.restart();
        Harness.toMenu();
        GameScreen2.tapPending = true;
        Harness.frames(2);
        Harness.row(1);
        assertEquals(7, GameScreen2.currentScene);
        assertEquals(2, GameScreen2.starCounts[0][0]);
        assertFalse(GameScreen2.levelGrid[0][1]);
    }
}
