/*
 * Keeps one integer setting from 0 to 10 in the app's local preference file, stored as a string
 * under prefvoicechangervenompitch, and maps it to a multiplier through a fixed table. The value
 * and its loaded flag are static, so every caller shares them. The first read loads the value from
 * preferences, and later reads return the cache until setVenomPitch replaces it.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class VenomPitchSettings {
    private static int cachedValue = 2;
    private static boolean loaded = false;

    private static final int prefsNameResId = R.string.preffilelocal;

    /**
     * Index 5 gives 1.0, and each step multiplies by about 1.1487, from 0.5 at index 0 to 2.0 at
     * index 10; the default 2 maps to 0.659754.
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

    public VenomPitchSettings (Context context) {

    }

    public void release (Context context) {
    }

    /**
     * The value is clamped before saving, so -1 is stored as 0, and the cache then matches what
     * was committed.
     */
    public static void setVenomPitch(Context ctx, int value) {
        if(value > 10){
            value = 10;
        }
        if(value < 0){
            value = 0;
        }
        String prefs_name = ctx.getResources().getString(prefsNameResId);
        SharedPreferences mPrefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString("prefvoicechangervenompitch",String.valueOf(value));
        ed.commit();
        cachedValue = value;
        loaded = true;
    }

    public static int getVenomPitch(Context ctx) {
        if (loaded)
        {
            return cachedValue;
        }
        String prefs_name = ctx.getResources().getString(prefsNameResId);
        SharedPreferences mPrefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);

        int ret = PrefsReader.getIntInRange(mPrefs, "prefvoicechangervenompitch", 2, 0, 10);

        cachedValue = ret;
        loaded = true;

        return ret;
    }

    /**
     * Clamped again so that the table index stays within 0..10 whatever PrefsReader returned.
     */
    public static float getVenomPitchFactor(Context ctx) {
        int venomPitch = getVenomPitch(ctx);
        if (venomPitch < 0) {
            venomPitch = 0;
        }
        if (venomPitch > 10) {
            venomPitch = 10;
        }
        return factorTable[venomPitch];
    }
    public static void loadVenomPitch(Context ctx){
        getVenomPitch(ctx);
    }
}
