package com.jalmetec.utilitygenericrecorder;

import android.os.Handler;

/**
 * This is a single Handler created lazily and bound to the Looper of the first thread that calls
 * getHandler. It is not synchronized.
 */
public class MainHandlerHolder {
    private static Handler handler = null;

    public static Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * The next getHandler call creates a new Handler on whichever thread calls it.
     */
    public static void clearHandler() {
        handler = null;
    }

    // creates the shared handler if it does not exist yet
    public static void ensureHandler() {
        getHandler();
    }
}
