package app.feed.common;

import android.util.Log;

/** The app's one place to log caught errors and debug traces. */
public class ErrorLogger {
    private static final String TAG = "App";

    public static void log(Exception ex) {
        Log.e(TAG, ex.getMessage() == null ? ex.toString() : ex.getMessage(), ex);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
