package app;

import android.util.Log;

/**
 * Debug logging for the app's helpers.
 */
public class AppLog {

    /**
     * Passes straight to Log.d; the tag and message are not checked.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
