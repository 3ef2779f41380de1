package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SUMMARY: Overlay Button Helper. Manages the "floating button always on" state.
 *          Stores and retrieves settings from SharedPreferences with caching.
 */

public class OverlayButtonHelper {

    private static final int prefFileId = R.string.preffilelocal;

    /**
     * Static cache shared by all instances; loaded marks it as valid.
     */
    private static boolean overlayButtonEnabled;
    private static boolean loaded;

    public OverlayButtonHelper(Context context) {
        // no-op - initialization is done lazily when first needed
    }

    public static void setEnabled(Context context, boolean enabled) {
        final String prefFileLocal = context.getResources().getString(prefFileId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileLocal, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("prefbuttonoverlayalwaysonenabled", enabled);
        // commit() writes before the cache is set, so the file and the cache agree once this
        // returns.
        editor.commit();
        overlayButtonEnabled = enabled;
        loaded = true;
    }

    /**
     * Returns true if the floating button is kept on (default false).
     */
    public static boolean isEnabled(Context context) {
        // Only the first call reads the file; later calls return the cache, so file changes made
        // elsewhere are not seen.
        if (!loaded) {
            final String prefFileLocal = context.getResources().getString(prefFileId);
            SharedPreferences prefs = context.getSharedPreferences(prefFileLocal, Context.MODE_PRIVATE);
            overlayButtonEnabled = prefs.getBoolean("prefbuttonoverlayalwaysonenabled", false);
            loaded = true;
        }
        return overlayButtonEnabled;
    }

    /**
     * Fills the cache ahead of the first isEnabled call.
     */
    public static void load(Context context) {
        isEnabled(context);
    }

    public void release(Context context) {
        // no-op - static booleans persist for app lifetime
    }
}
