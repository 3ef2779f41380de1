package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SUMMARY: Pitch Effect. The pitch effect level can be set, and this
 *          class allows you to get the current level.
 *          Stores and retrieves settings from SharedPreferences with caching.
 */

public class PitchEffect {

    private static final int prefFileId = R.string.preffilelocal;

    /**
     * Default level 5 maps to ratio 1.0.
     */
    private static int pitchLevel = 5;

    private static boolean loaded;

    // Ratios from 0.5 to 2.0 in steps of 2^(1/5), indexed by level 0 to 10
    private static float[] pitchRatios = {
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
    public PitchEffect(Context context) {
        // no-op - initialization is done lazily when first needed
    }

    /**
     * Sets the pitch level, clamped to the range 0 to 10, and saves it to preferences.
     * @param context the context
     * @param value the pitch level to set
     */
    public static void setPitchLevel(Context context, int value) {
        // Clamping keeps every stored level a valid index into pitchRatios.
        if (value > 10) {
            value = 10;
        }
        if (value < 0) {
            value = 0;
        }
        final String prefFileLocal = context.getResources().getString(prefFileId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileLocal, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a string. getPitchLevel reads the same key with default 5 and bounds 0 to 10,
        // so both must keep the same key.
        editor.putString("prefvoicechangerstormtrooperpitch", String.valueOf(value));
        editor.commit();
        pitchLevel = value;
        loaded = true;
    }
    
    /**
     * Get the current pitch level, from a predetermined range of 0 to 10.
     * @param context the context
     * @return the pitch level
     */
    public static int getPitchLevel(Context context) {
        // After the first load or any set, the cached level is returned without touching
        // preferences.
        if (loaded) {
            return pitchLevel;
        }
        final String prefFileLocal = context.getResources().getString(prefFileId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileLocal, Context.MODE_PRIVATE);
        pitchLevel = PrefsReader.getIntInRange(prefs, "prefvoicechangerstormtrooperpitch", 5, 0, 10);
        loaded = true;
        return pitchLevel;
    }
    
    /**
     * The pitch ratio (a decimal) for the current pitch level.
     * @param context the context
     * @return the pitch ratio
     */
    public static float getPitchRatio(Context context) {
        // The ratio is 2^((level-5)/5): level 7 gives about 1.3195 and level 0 gives 0.5.
        int level = getPitchLevel(context);
        // Re-clamps so the array index stays within 0 to 10 whatever the cached value.
        if (level < 0) {
            level = 0;
        }
        if (level > 10) {
            level = 10;
        }
        return pitchRatios[level];
    }

    /**
     * Preloads the pitch configuration from SharedPreferences into static variables.
     * @param context the context
     */
    public static void preload(Context context) {
        getPitchLevel(context);
    }

    /**
     * No special release needed for this class.
     * @param context the context
     */
    public void release(Context context) {
        // no-op - static variables persist for app lifetime
    }
}
