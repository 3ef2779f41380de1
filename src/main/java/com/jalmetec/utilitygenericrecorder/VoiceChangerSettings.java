package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static cache of the voice changer noise level 0 to 10, stored as a string in the local
 * preferences file.
 */
public class VoiceChangerSettings {
    private static int noiseLevel = 5;
    private static boolean loaded = false;
    /**
     * Each step multiplies by about 1.1487, two to the 1/5, so the table runs from 0.5 at 0
     * through 1.0 at 5 to 2.0 at 10.
     */
    private static float [] noiseLevelRatios =
            {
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
                    2.0f
            };
    // uses local preferences file to store settings
    private static final int prefFileResId = R.string.preffilelocal;

    public VoiceChangerSettings(Context context){
    }

    /**
     * Set Voice changer noise level.
     * @param context Context.
     * @param noiseLevel Noise level (0-10).
     */
    public static void setNoiseLevel(Context context, int noiseLevel) {
        // Out-of-range input is clamped, so 12 stores 10 and -1 stores 0.
        if (noiseLevel > 10) {
            noiseLevel = 10;
        }
        if (noiseLevel < 0) {
            noiseLevel = 0;
        }

        SharedPreferences sp = context.getSharedPreferences(
                context.getResources().getString(prefFileResId),
                0);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("prefvoicechangerkylorennoise", String.valueOf(noiseLevel));
        ed.commit();

        // The cache is updated after commit so later reads skip the preferences file.
        VoiceChangerSettings.noiseLevel = noiseLevel;
        VoiceChangerSettings.loaded = true;
    }

    /**
     * Get voice changer noise level.
     * @param context Context.
     * @return Noise level (0-10).
     */
    public static int getNoiseLevel(Context context) {
        if (loaded) {
            return noiseLevel;
        }
        else {
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getResources().getString(prefFileResId), 0);
            // Missing or out-of-range stored values fall back to default 5, ratio 1.0.
            int level = PrefsReader.getIntInRange(preferences,  "prefvoicechangerkylorennoise",
                    5, 0, 10);
            VoiceChangerSettings.noiseLevel = level;
            VoiceChangerSettings.loaded = true;
            return level;
        }
    }

    /**
     * Get ratio for the noise level.
     * @param context Context.
     * @return Noise level ratio.
     */
    public static float getNoiseLevelRatio(Context context) {
        int level = getNoiseLevel(context);
        // Clamping again keeps the array index valid even if the cache holds an odd value.
        if (level < 0) {
            level = 0;
        }
        if (level > 10) {
            level = 10;
        }
        return noiseLevelRatios[level];
    }

    /**
     * Synchronously load noise level if necessary.
     * @param context Context.
     */
    public static void loadNoiseLevel(Context context){
        getNoiseLevel(context);
    }

    public void release(Context context) {
    }

}
