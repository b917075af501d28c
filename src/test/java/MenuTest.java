import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {

    @Test
    public void adventureOpensTheStageSelect() throws Exception {
        Harness.menu();
        assertEquals(1, GameScreen2.phase);
        Harness.tap(120, 162);
        Harness.toScene(7, 10);
        assertEquals(7, GameScreen2.currentScene);
    }
}
