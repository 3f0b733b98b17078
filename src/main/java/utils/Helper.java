package utils;

/**
 * Flags shared between screens.
 */
public final class Helper {
    private Helper() {
    }

    /**
     * Cleared whenever the caller info screen hands the user to another app.
     */
    public static boolean isCallerInfo;
}
