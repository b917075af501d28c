import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound over the "/5" streams, the cached menu background, and the names and icons of the
 * playable items. Players are made, started and stopped on the GloftWWNW worker thread, in
 * release(); the game thread only leaves requests.
 */
public final class Assets {
    static Player player;
    static int requested = -1;
    static boolean stopRequested;
    static Image background;
    static Graphics screen;

    /** Asks the worker to play sound id once: music only while sound is on, effects also under "Effects only" (musicOn). */
    static void play(int id) {
        if (id < 0 || id >= GameScreen2.streams.length || GameScreen2.streamFlags[id] == 0
                || !(GameScreen2.soundOn || (GameScreen2.musicOn && !isMusic(id)))
                || (isReady() && (GameScreen2.keyCodeLast & 0xFF) == id)) {
            return;
        }
        GameScreen2.keyCodeLast = id;
        requested = id;
        wake();
    }

    /** The menu's (4, 5) and the levels' music (3, 8, 15). */
    static boolean isMusic(int id) {
        return id == 3 || id == 4 || id == 5 || id == 8 || id == 15;
    }

    static void wake() {
        Thread t = GloftWWNW.thread;
        if (t != null) {
            synchronized (t) {
                t.notify();
            }
        }
    }

    /** Runs on the worker: stops the current player when asked, then starts the requested sound. */
    public static void release() {
        int id = requested;
        requested = -1;
        if (stopRequested || id >= 0) {
            stopRequested = false;
            if (player != null) {
                player.close();
                player = null;
            }
        }
        if (id >= 0) {
            try {
                ByteArrayInputStream in = GameScreen2.streams[id];
                in.reset();
                player = Manager.createPlayer(in, "audio/x-wav");
                player.start();
            } catch (Exception e) {
                player = null;
            }
        }
    }

    /** A sound is playing now. */
    public static boolean isReady() {
        Player p = player;
        return p != null && p.getState() == Player.STARTED;
    }

    /** The id of the sound playing now, or -1. */
    public static int getGameState() {
        return isReady() ? GameScreen2.keyCodeLast & 0xFF : -1;
    }

    /** Stops every sound. */
    public static void flushAssets() {
        requested = -1;
        stopRequested = true;
        wake();
    }

    /** Frees the cached menu background; the next redraw builds it again. */
    public static void releaseAssets() {
        background = null;
    }

    /** Until endBackground, drawing goes into the cached background. */
    public static void beginBackground() {
        if (background == null) {
            background = Image.createImage(Screen.width, Screen.height);
        }
        screen = GameScreen2.backBuffer;
        GameScreen2.backBuffer = background.getGraphics();
    }

    public static void endBackground() {
        GameScreen2.backBuffer = screen;
    }

    public static void presentBackground() {
        GameScreen2.backBuffer.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public static void requestRedraw() {
        GameScreen2.instance.repaint();
    }

    /** Icon frame of a level slot: 1 to 3 for main-game selections 11 to 13, 4 and 5 for the two modes. */
    public static int getIcon(int actionType, int actionValue) {
        switch (actionType) {
            case 1:
                return actionValue - 10;
            case 2:
                return 4;
            case 3:
                return 5;
            default:
                return 0;
        }
    }

    /** Name of a playable item: texts 130 to 132 for main-game selections 11 to 13, 133 and 134 for the modes. */
    public static String getText(int actionType, int actionValue) {
        return GameScreen2.getString(actionType == 1 ? 119 + actionValue : 131 + actionType);
    }
}
