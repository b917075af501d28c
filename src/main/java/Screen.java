/**
 * The screen the game is laid out for (240x400 portrait), and the sprites the loader keeps
 * loaded for every scene.
 */
public final class Screen {
    public static int width = 240;
    public static int height = 400;

    /** Sprite ids of "/1" that loadListedSprites loads when any of them is missing. */
    public static int[] listedIds = {34, 52};
}
