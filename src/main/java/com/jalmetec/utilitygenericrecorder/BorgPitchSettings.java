/*
 * Keeps a voice-changer pitch level from 0 to 10 in the app's private preferences and maps it to a
 * multiplier from a fixed table. Reads go through a static cache: the first getPitchLevel call
 * loads the stored value, and later calls return the cached level. setPitchLevel writes the
 * preference and the cache together, so after either call preferences are not read again.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class BorgPitchSettings {
    private static final int prefFileResId = R.string.preffilelocal;
    private static boolean loaded = false;
    private static int pitchLevel = 3;
    /**
     * Level 5 gives 1.0, level 0 gives 0.5 and level 10 gives 2.0. Each step multiplies by about
     * 1.1487, so five steps double the factor, and the default level 3 gives about 0.758.
     */
    private static float[] pitchTable = new float[]{
            0.5f, 0.57434916f, 0.659754f, 0.7578583f, 0.8705506f,
            1.0f, 1.1486983f, 1.319508f, 1.5157166f, 1.7411011f, 2.0f
    };

    public BorgPitchSettings(Context context){
        return;
    }

    public static void setPitchLevel(Context context, int value) {
        // Out-of-range input is clamped before storing, so 12 is saved as 10 and -1 as 0.
        if (value > 10) value = 10;
        if (value < 0) value = 0;
        Resources resources = context.getResources();
        SharedPreferences sharedPref = context.getSharedPreferences(
                resources.getString(prefFileResId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("prefvoicechangerborgpitch", String.valueOf(value));
        editor.commit();
        pitchLevel = value;
        loaded = true;
    }

    public static int getPitchLevel(Context context) {
        if (loaded) return pitchLevel;
        Resources resources = context.getResources();
        SharedPreferences sharedPref = context.getSharedPreferences(
                resources.getString(prefFileResId), Context.MODE_PRIVATE);
        int value = PrefsReader.getIntInRange(sharedPref, "prefvoicechangerborgpitch", 3, 0, 10);
        pitchLevel = value;
        loaded = true;
        return value;
    }

    public static float getPitchFactor(Context context) {
        int value = getPitchLevel(context);
        if (value < 0) value = 0;
        if (value > 10) value = 10;
        return pitchTable[value];
    }

    public static void preloadPitchLevel(Context context) {
        getPitchLevel(context);
    }

    public void release(Context context){
        return;
    }
}
