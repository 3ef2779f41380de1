package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SUMMARY: Tone Effect. The tone effect level can be set, and this
 *          class allows you to get the current level.
 *          Stores and retrieves settings from SharedPreferences with caching.
 */

public class ToneEffect {

    private static final int prefFileId = R.string.preffilelocal;

    /**
     * Default level 5 maps to ratio 1.0.
     */
    private static int modulatorLevel = 5;

    private static boolean loaded;

    // Ratios from 0.5 to 2.0 in steps of 2^(1/5), indexed by level 0 to 10
    private static float[] modulatorRatios = {
        0.5f,
        0.57434916f,
        0.659754f,
        0.7578583f,
        0.8705506f,
        1.0f,
        1.1486983f,
        1.319508f,
        1.5157166f,
        1.7411011f,
        2.0f,
    };

    /**
     * Constructor - no-op.
     */
    public ToneEffect(Context context) {
        // no-op - initialization is done lazily when first needed
    }

    /**
     * Sets the modulation level, clamped to the range 0 to 10, and saves it to preferences.
     * @param context the context
     * @param value the modulation level to set
     */
    public static void setModulatorLevel(Context context, int value) {
        // Clamping keeps every stored level a valid index into modulatorRatios.
        if (value > 10) value = 10;
        if (value < 0) value = 0;
        final String prefFileLocal = context.getResources().getString(prefFileId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileLocal, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a string. getModulatorLevel reads the same key with default 5 and bounds 0 to
        // 10, so both must keep the same key.
        editor.putString("prefvoicechangerultronmodulator", String.valueOf(value));
        editor.commit();
        modulatorLevel = value;
        loaded = true;
    }

    /**
     * Get the current modulation level, from a predetermined range of 0 to 10.
     * This can be used by whatever needs to get the modulation level.
     * @param context the context
     * @return the modulation level (0-10)
     */
    public static int getModulatorLevel(Context context) {
        // After the first load or any set, the cached level is returned without touching
        // preferences.
        if (loaded) {
            return modulatorLevel;
        }
        final String prefFileLocal = context.getResources().getString(prefFileId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileLocal, Context.MODE_PRIVATE);
        modulatorLevel = PrefsReader.getIntInRange(prefs, "prefvoicechangerultronmodulator", 5, 0, 10);
        loaded = true;
        return modulatorLevel;
    }

    /**
     * The modulation ratio (a decimal) for the current modulation level.
     * @param context the context
     * @return the modulation ratio
     */
    public static float getModulatorRatio(Context context) {
        // The ratio is 2^((level-5)/5): level 3 gives about 0.7579 and level 10 gives 2.0.
        int level = getModulatorLevel(context);
        // Re-clamps so the array index stays within 0 to 10 whatever the cached value.
        if (level < 0) level = 0;
        if (level > 10) level = 10;
        return modulatorRatios[level];
    }

    /**
     * Preloads the tone configuration from SharedPreferences into static variables.
     * @param context the context
     */
    public static void preload(Context context) {
        getModulatorLevel(context);
    }

    /**
     * No special release needed for this class.
     * @param context the context
     */
    public void release(Context context) {
        // no-op - static variables persist for app lifetime
    }
}
