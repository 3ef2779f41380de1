/*
 * Persists one on/off setting, defaulting to on, in the app's private preferences file, with a
 * process-wide static cache in front of it. A set commits synchronously and then marks the cache
 * filled. A get reads the file only until that first fill, and the load method just warms the
 * cache.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class ButtonEffectsPrefs {
    private static final int prefFileId = R.string.preffilelocal;
    // Default is ON:
    private static boolean enabledCached = false;
    /**
     * This initializer is never returned by itself, because the getter checks enabledCached first;
     * the effective default is the true fallback passed to getBoolean.
     */
    private static boolean enabledValue = true;

    public ButtonEffectsPrefs(Context ctx) {
    }

    public void release(Context ctx) {
        // nothing to release
    }

    public static void setButtonEffectsEnabled(Context ctx, boolean val) {
        SharedPreferences tmpPrefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = tmpPrefs.edit();
        prefsEdit.putBoolean("prefbuttoneffectsenabled", val);
        prefsEdit.commit();
        enabledValue = val;
        enabledCached = true;
    }

    public static boolean isButtonEffectsEnabled(Context ctx) {
        SharedPreferences tmpPrefs;
        if (enabledCached) {
            return enabledValue;
        }
        tmpPrefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        enabledValue = tmpPrefs.getBoolean("prefbuttoneffectsenabled", true);
        enabledCached = true;
        return enabledValue;
    }

    public static void loadButtonEffects(Context ctx) {
        isButtonEffectsEnabled(ctx);
    }
}
