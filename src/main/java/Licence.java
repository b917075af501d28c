/**
 * The build's licence state. This build is a trial: isTrial() answers true, and nothing in the
 * game, its settings or its saves turns that off.
 */
public final class Licence {

    public static boolean isTrial() {
        return true;
    }
}
