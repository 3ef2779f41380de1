/*
 * Keeps a modulator level from 0 to 10 in the app's private preferences and turns it into a
 * multiplier from a fixed table. The first getModulatorLevel call loads the stored value into
 * static fields, and later calls return that cache. setModulatorLevel clamps the value, then
 * writes the preference and updates the cache together.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class ModulatorSettings {
    private static final int prefFileResId = R.string.preffilelocal;
    private static boolean loaded = false;
    private static int modulatorLevel = 5;
    /**
     * Index 5, the default level, gives 1.0; index 0 gives 0.5 and index 10 gives 2.0. Each step
     * scales by about 1.1487, so five steps double the value.
     */
    private static float[] levelTable = new float[]{
            0.5f, 0.57434916f, 0.659754f, 0.7578583f, 0.8705506f,
            1.0f, 1.1486983f, 1.319508f, 1.5157166f, 1.7411011f, 2.0f
    };

    public ModulatorSettings(Context context){
        return;
    }

    public static void setModulatorLevel(Context context, int value) {
        if (value > 10) value = 10;
        if (value < 0) value = 0;
        Resources resources = context.getResources();
        SharedPreferences sharedPref = context.getSharedPreferences(
                resources.getString(prefFileResId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("prefvoicechangerc3pomodulator", String.valueOf(value));
        editor.commit();
        modulatorLevel = value;
        loaded = true;
    }

    public static int getModulatorLevel(Context context) {
        if (loaded) return modulatorLevel;
        Resources resources = context.getResources();
        SharedPreferences sharedPref = context.getSharedPreferences(
                resources.getString(prefFileResId), Context.MODE_PRIVATE);
        int value = PrefsReader.getIntInRange(sharedPref, "prefvoicechangerc3pomodulator", 5, 0, 10);
        modulatorLevel = value;
        loaded = true;
        return value;
    }

    public static float getModulatorFactor(Context context) {
        int value = getModulatorLevel(context);
        // Clamping again keeps the table index within 0 to 10 whatever value was loaded.
        if (value < 0) value = 0;
        if (value > 10) value = 10;
        return levelTable[value];
    }

    public static void preloadModulatorLevel(Context context) {
        getModulatorLevel(context);
    }

    public void release(Context context){
        return;
    }
}
