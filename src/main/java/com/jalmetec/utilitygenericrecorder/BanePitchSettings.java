/*
 * Keeps one integer setting from 0 to 10 in the app's local preference file, stored as a string
 * under prefvoicechangerbanepitch, and maps it to a multiplier through a fixed table. The value
 * and its loaded flag are static, so every caller shares them. The first read loads the value from
 * preferences, and later reads return the cache until setBanePitch replaces it.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class BanePitchSettings {
    private static int cachedValue = 3;
    private static boolean loaded = false;
    private static final int prefsNameResId = R.string.preffilelocal;

    /**
     * Index 5 gives 1.0, and each step up multiplies by about 1.1487, so index 0 gives 0.5 and
     * index 10 gives 2.0; the default 3 maps to 0.7578583.
     */
    private static float[] factorTable = new float[] {
            0.5f
            , 0.57434916f
            , 0.659754f
            , 0.7578583f
            , 0.8705506f
            , 1.f
            , 1.1486983f
            , 1.319508f
            , 1.5157166f
            , 1.7411011f
            , 2.0f
    };

    public BanePitchSettings (Context context) {
    }

    public void release (Context context) {
    }

    /**
     * The value is clamped before it is stored, so 12 is saved as 10, and the cache is updated
     * after the commit call.
     */
    public static void setBanePitch(Context ctx, int value) {
        if(value > 10){
            value = 10;
        }
        if(value < 0){
            value = 0;
        }
        String prefs_name = ctx.getResources().getString(prefsNameResId);
        SharedPreferences mPrefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString("prefvoicechangerbanepitch",String.valueOf(value));
        ed.commit();
        cachedValue = value;
        loaded = true;
    }

    public static int getBanePitch(Context ctx) {
        if (loaded)
        {
            return cachedValue;
        }
        String prefs_name = ctx.getResources().getString(prefsNameResId);
        SharedPreferences mPrefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);

        int ret = PrefsReader.getIntInRange(mPrefs, "prefvoicechangerbanepitch", 3, 0, 10);
        cachedValue = ret;
        loaded = true;
        return ret;
    }

    /**
     * Clamped again so that the table index stays within 0..10 whatever the preference reader
     * returned.
     */
    public static float getBanePitchFactor(Context ctx) {
        int banePitch = getBanePitch(ctx);
        if (banePitch < 0) {
            banePitch = 0;
        }
        if (banePitch > 10) {
            banePitch = 10;
        }
        return factorTable[banePitch];
    }

    public static void loadBanePitch(Context ctx){
        getBanePitch(ctx);
    }
}
