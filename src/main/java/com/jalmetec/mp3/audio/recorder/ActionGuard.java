package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;

/**
 * Keeps the tap that only brightened the dimmed screen (ClickTracker) from also working the button
 * under it. Pause and stop are not guarded, so a recording can always be paused or stopped at once.
 */
public class ActionGuard {

    /**
     * Reports ClickTracker's flag; the activity argument is not read.
     */
    public static boolean isLocked(Activity activity) {
        return ClickTracker.wokeScreen;
    }
}
