/*
 * Keeps one integer setting from 0 to 10 in the app's local preference file, stored as a string
 * under prefvoicechangerbatmanmodulator, and maps it to a multiplier through a fixed table. The
 * value and its loaded flag are static, so all callers share them. The first read loads the value
 * from preferences, and later reads return the cache until setBatmanModulator replaces it.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class BatmanModulatorSettings {
    private static int cachedValue = 5;
    private static boolean loaded = false;

    private static final int prefsNameResId = R.string.preffilelocal;

    /**
     * Index 5 gives 1.0, and each step multiplies by about 1.1487, running from 0.5 at index 0 to
     * 2.0 at index 10; the default 5 therefore yields 1.0.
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

    public BatmanModulatorSettings(Context context) {
    }

    public void release (Context context) {
    }

    public static void setBatmanModulator(Context ctx, int value) {
        if(value > 10){
            value = 10;
        }
        if(value < 0){
            value = 0;
        }
        String prefs_name = ctx.getResources().getString(prefsNameResId);
        SharedPreferences mPrefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString("prefvoicechangerbatmanmodulator",String.valueOf(value));
        ed.commit();
        cachedValue = value;
        loaded = true;
    }

    /**
     * Once the loaded flag is set, the preference file is not read again, so a value written there
     * by other code is not seen.
     */
    public static int getBatmanModulator(Context ctx) {
        if (loaded) {
            return cachedValue;
        }
        String prefs_name = ctx.getResources().getString(prefsNameResId);
        SharedPreferences mPrefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);

        int ret = PrefsReader.getIntInRange(mPrefs, "prefvoicechangerbatmanmodulator", 5, 0, 10);

        cachedValue = ret;
        loaded = true;
        return ret;
    }

    /**
     * Clamped again so that the table index stays within 0..10 whatever PrefsReader returned.
     */
    public static float getBatmanModulatorFactor(Context ctx) {
        int batmanModulator = getBatmanModulator(ctx);
        if (batmanModulator < 0) {
            batmanModulator = 0;
        }
        if (batmanModulator > 10) {
            batmanModulator = 10;
        }
        return factorTable[batmanModulator];
    }

    public static void loadBatmanModulator(Context ctx){
        getBatmanModulator(ctx);
    }
}
