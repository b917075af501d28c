import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules the jobs rest on: random bounds, the press animation, animations, text paging, data. */
public class RulesTest {

    @Test
    public void randomIntNeverReachesItsUpperBound() {
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 1000; i++) {
            seen[GameScreen2.randomInt(11, 13) - 11] = true;
        }
        assertTrue(seen[0] && seen[1]);
        assertFalse(seen[2]);
    }

    @Test
    public void thePressAnimationIsDoneOnceAfterItsTime() {
        DialogManager.closeDialog();
        GameScreen2.frameDelta = 100;
        DialogManager.updateDialog();
        DialogManager.updateDialog();
        assertFalse(DialogManager.isDialogDone());
        DialogManager.updateDialog();
        assertTrue(DialogManager.isDialogDone());
        assertFalse(DialogManager.isDialogDone());
        assertFalse(DialogManager.isActive());
    }

    @Test
    public void aCountedAnimationEndsALoopingOneGoesOn() throws Exception {
        Harness.start();
        Harness.toScene(3, 100);
        Cursor once = new Cursor(GameScreen2.sprites[34], 0, 0);
        Cursor loop = new Cursor(GameScreen2.sprites[34], 0, 0);
        once.setAnim(0, 1);
        loop.setAnim(0, -1);
        for (int i = 0; i < 20; i++) {
            once.tick(100);
            loop.tick(100);
        }
        assertTrue(once.isAnimFinished());
        assertFalse(loop.isAnimFinished());
    }

    @Test
    public void textWrapsAtSpacesAndPagesByItsCellCounter() throws Exception {
        Harness.start();
        Harness.toScene(3, 100);
        short[] lines = GameScreen2.fontSprite.layoutText("ab cd ef", 6 * 5, false);
        assertEquals(2, lines[0]);
        assertEquals(5, lines[2]);
        String text = GameScreen2.getString(110);
        MapCells.resetCellCounter(4, 1);
        int pages = 1;
        while (!MapCells.isTextFinished(4, 1, text)) {
            MapCells.incrementCellCounter(4, 1);
            pages++;
        }
        assertTrue(pages > 1);
    }

    @Test
    public void archivesAndTextsReadBack() throws Exception {
        GameScreen2.loadAsset("/2");
        assertEquals(95, ((short[]) GameScreen2.readObject(2)).length);
        assertEquals(0, GameScreen2.readAsset(1).length);
        GameScreen2.loadIndex("/0");
        assertEquals("Ready? Then let the search begin.", Strings.getStringAt(70, 2));
        assertEquals("", GameScreen2.getString(999));
        assertEquals("Version 2", GameScreen2.formatText(GameScreen2.getString(38), "2"));
    }
}
