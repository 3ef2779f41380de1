/*
 * Persists one on/off setting in the app's private preferences file and mirrors it in two static
 * fields, so after the first read or write every lookup is answered from memory. The setter
 * commits synchronously and then fills the cache. The getter reads the file only while the cache
 * flag is still false, and defaults to off.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class ButtonEarDetectPrefs {
    private static final int prefFileId = R.string.preffilelocal;
    /**
     * Once this is true, the getter never rereads the file for the rest of the process, even if
     * the stored key changes.
     */
    private static boolean enabledCached = false;
    private static boolean enabledValue = false;

    public ButtonEarDetectPrefs(Context ctx) {
    }

    public void release(Context ctx) {
        // nothing to release
    }

    public static void setButtonEarDetectEnabled(Context ctx, boolean val) {
        SharedPreferences tmpPrefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = tmpPrefs.edit();
        prefsEdit.putBoolean("prefbuttoneardetectenabled", val);
        prefsEdit.commit();
        enabledValue = val;
        enabledCached = true;
    }

    public static boolean isButtonEarDetectEnabled(Context ctx) {
        SharedPreferences tmpPrefs;
        if (enabledCached) {
            return enabledValue;
        }
        tmpPrefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        enabledValue = tmpPrefs.getBoolean("prefbuttoneardetectenabled", false);
        enabledCached = true;
        return enabledValue;
    }

    public static void loadButtonEarDetect(Context ctx) {
        isButtonEarDetectEnabled(ctx);
    }
}
