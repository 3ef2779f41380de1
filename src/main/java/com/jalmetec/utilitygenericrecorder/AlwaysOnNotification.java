package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "notifications always on" setting. While it is on, MainService stays started (sticky) with
 * its notification shown even when nothing is recording or playing.
 */
public class AlwaysOnNotification {

    private static final int prefFileId = R.string.preffilelocal;

    /**
     * Static cache shared by all instances; loaded marks it as valid.
     */
    private static boolean alwaysOnEnabled;
    /**
     * The cache lives per process; a value written elsewhere is seen only after load runs again.
     */
    private static boolean loaded;

    /**
     * Holds no state of its own; everything is static.
     */
    public AlwaysOnNotification(Context context) {
    }

    public static void setEnabled(Context context, boolean enabled) {
        final String prefFileLocal = context.getResources().getString(prefFileId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileLocal, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("prefbuttonnotificationsalwaysonenabled", enabled);
        editor.commit();
        alwaysOnEnabled = enabled;
        // Marking it loaded lets isEnabled use this value without reading the file.
        loaded = true;
    }

    /**
     * Off by default. Read from the preferences on first use, then from the cache.
     */
    public static boolean isEnabled(Context context) {
        if (!loaded) {
            load(context);
        }
        return alwaysOnEnabled;
    }

    /**
     * Reads the stored value again into the cache.
     */
    public static void load(Context context) {
        final String prefFileLocal = context.getResources().getString(prefFileId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileLocal, Context.MODE_PRIVATE);
        // Uses the same key that setEnabled writes.
        alwaysOnEnabled = prefs.getBoolean("prefbuttonnotificationsalwaysonenabled", false);
        loaded = true;
    }

    /**
     * Nothing to free; the cache is static.
     */
    public void release(Context context) {
    }
}
