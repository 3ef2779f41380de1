/*
 * Keeps a noise-gate threshold level from 0 to 10 in static fields shared by the whole process,
 * backed by the local preferences file, and maps that level to a mic-amplitude ratio. setThreshold
 * clamps the level, writes it to the file and fills the cache. getThreshold reads the file once
 * and then returns the cached value. getThresholdRatio uses the level as an index into the ratio
 * table.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class NoiseGateSettings {
    private static int threshold;
    /**
     * Once true, getThreshold returns the cached threshold without reading the file again, so
     * later changes to the file are not picked up.
     */
    private static boolean loaded = false;
    /**
     * Holds eleven entries, one per level. Level 0 maps to 0.0 and level 5 to 1.0. Above level 1,
     * each step multiplies the ratio by 1.5, for example 1.0 then 1.5 then 2.25, up to 7.59375 at
     * level 10.
     */
    private static float [] thresholdRatios =
            {
                    0.0f,
                    0.19753086419753085f,
                    0.29629629629629628f,
                    0.4444444444444444f,
                    0.6666666666666666f,
                    1.0f,
                    1.5f,
                    2.25f,
                    3.375f,
                    5.0625f,
                    7.59375f
            };
    // uses local preferences file to store settings
    private static final int prefFileResId = R.string.preffilelocal;

    public NoiseGateSettings(Context context){
    }

    /**
     * Set noise gate threshold.
     * @param context Context.
     * @param threshold Threshold (0-10).
     */
    public static void setThreshold(Context context, int threshold) {
        // Out-of-range input is clamped to the nearest bound before it is saved, so 14 is stored
        // as 10 and -3 as 0.
        if (threshold > 10) {
            threshold = 10;
        }
        if (threshold < 0) {
            threshold = 0;
        }

        SharedPreferences sp = context.getSharedPreferences(
                context.getResources().getString(prefFileResId),
                0);
        SharedPreferences.Editor ed = sp.edit();
        // The level is saved as a string under the same key that getThreshold reads with
        // PrefsReader.
        ed.putString("prefeffectsnoisegatethreshold", String.valueOf(threshold));
        // The value is written synchronously before the cache is updated.
        ed.commit();

        NoiseGateSettings.threshold = threshold;
        NoiseGateSettings.loaded = true;
    }

    /**
     * Get noise gate threshold.
     * @param context Context.
     * @return Threshold (0-10).
     */
    public static int getThreshold(Context context) {
        if (loaded) {
            return threshold;
        }
        else {
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getResources().getString(prefFileResId), 0);
            // The value 0 is used as the default, and the level is kept within 0 to 10.
            int threshold = PrefsReader.getIntInRange(preferences,
                    "prefeffectsnoisegatethreshold", 0, 0, 10);
            NoiseGateSettings.threshold = threshold;
            NoiseGateSettings.loaded = true;
            return  threshold;
        }
    }

    /**
     * Get mic-amplitude ratio for the threshold.
     * @param context Context.
     * @return Threshold ratio.
     */
    public static float getThresholdRatio(Context context) {
        int threshold = getThreshold(context);
        // The level is clamped again so it is always a valid index into the eleven-entry table.
        if (threshold < 0) {
            threshold = 0;
        }
        if (threshold > 10) {
            threshold = 10;
        }
        return thresholdRatios[threshold];
    }

    /**
     * Synchronously load threshold if necessary.
     * @param context Context.
     */
    public static void loadThreshold(Context context){
        getThreshold(context);
    }

    public void release(Context context) {
    }

}
