package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts one of the app's screens from any context.
 */
public class ActivityLauncher {

    public static void start(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // A screen started from a service or receiver needs a task of its own.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity must be declared in the manifest, or startActivity throws.
        context.startActivity(intent);
    }
}
