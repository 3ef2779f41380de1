package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SUMMARY: Power Control Settings. Manages power controls enabled state.
 *          Stores and retrieves settings from SharedPreferences with caching.
 */

public class PowerControlSettings {

    /**
     * The file name is looked up from this string resource on every access, and the other settings
     * classes share the same file.
     */
    private static final int prefFileId = R.string.preffilelocal;

    /**
     * Static cache shared by all instances; loaded marks it as valid.
     */
    private static boolean powerControlsEnabled;
    private static boolean loaded;

    /**
     * Constructor - no-op.
     */
    public PowerControlSettings(Context context) {
        // no-op - initialization is done lazily when first needed
    }

    /**
     * Sets power controls enabled state and save to preferences.
     * @param context the context
     * @param enabled true to enable power controls, false to disable
     */
    public static void setPowerControlsEnabled(Context context, boolean enabled) {
        final String prefFileLocal = context.getResources().getString(prefFileId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileLocal, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("prefbuttonpowercontrolsenabled", enabled);
        // commit writes synchronously, so the cache is updated only after the value is stored.
        editor.commit();
        powerControlsEnabled = enabled;
        loaded = true;
    }

    /**
     * Returns true if power controls are enabled (default false).
     * Loads from SharedPreferences on first call, then uses cached value.
     * @param context the context
     * @return enabled state
     */
    public static boolean isPowerControlsEnabled(Context context) {
        // Preferences are read at most once per process. A value written to this key other than
        // through the setter is not picked up.
        if (!loaded) {
            final String prefFileLocal = context.getResources().getString(prefFileId);
            SharedPreferences prefs = context.getSharedPreferences(prefFileLocal, Context.MODE_PRIVATE);
            powerControlsEnabled = prefs.getBoolean("prefbuttonpowercontrolsenabled", false);
            loaded = true;
        }
        return powerControlsEnabled;
    }

    /**
     * Preloads the power controls configuration from SharedPreferences into static booleans.
     * @param context the context
     */
    public static void preload(Context context) {
        isPowerControlsEnabled(context);
    }

    /**
     * No special release needed for this class.
     * @param context the context
     */
    public void release(Context context) {
        // no-op - static booleans persist for app lifetime
    }
}
