package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;
import android.content.Intent;

/**
 * Stops a second copy of the main screen: when the launcher starts the app again while its task
 * already runs, the new copy is not the task's root, so it finishes and the running one shows.
 */
public class LaunchGuard {

    public static boolean shouldFinish(Activity activity) {
        // The task's root is never finished, so the first copy always stays.
        if (activity.isTaskRoot()) return false;
        Intent intent = activity.getIntent();
        // Only a launcher start finishes the copy. Other intents that reach a non-root copy keep
        // it.
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }
}
