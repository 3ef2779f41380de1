/*
 * Keeps a pitch level from 0 to 10 in a shared-preferences file, caches it in static fields and
 * turns it into a multiplier through the pitchValues table. The first load reads the preference;
 * save clamps the level, writes it and refreshes the cache.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class DalekPitch {
    /**
     * Starts at 5, the level whose multiplier is 1.0.
     */
    private static int pitchLevel = 5;
    private static boolean pitchLoaded;
    /**
     * Eleven ratios from 0.5 to 2.0, each about 1.1487 times the one before. Five steps therefore
     * double the ratio: level 5 gives 1.0, level 10 gives 2.0 and level 0 gives 0.5.
     */
    private static final float[] pitchValues = {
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
    private static final int prefFileResId = R.string.preffilelocal;

    public DalekPitch(Context context) {
        // not used
    }

    public static int loadPitchLevel(Context context) {
        if (pitchLoaded) {
            return pitchLevel;
        }

        String prefFileName = context.getResources().getString(prefFileResId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        pitchLevel = PrefsReader.getIntInRange(prefs, "prefvoicechangerdalekpitch", 5, 0, 10);
        pitchLoaded = true;
        return pitchLevel;
    }

    public static void preloadPitch(Context context) {
        loadPitchLevel(context);
    }

    /**
     * Clamps the level before indexing so the array access stays inside the eleven entries, e.g.
     * 12 gives 2.0.
     */
    public static float pitchMultiplier(Context context) {
        int level = loadPitchLevel(context);
        if (level < 0) {
            level = 0;
        } else if (level > 10) {
            level = 10;
        }

        return pitchValues[level];
    }

    /**
     * Clamps to 0..10, so -3 is saved as 0. The level is stored as a string and then cached.
     */
    public static void savePitchLevel(Context context, int level) {
        if (level > 10) {
            level = 10;
        }
        if (level < 0) {
            level = 0;
        }

        String prefFileName = context.getResources().getString(prefFileResId);
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefvoicechangerdalekpitch", String.valueOf(level));
        editor.commit();
        pitchLevel = level;
        pitchLoaded = true;
    }

    public void release(Context context) {
        // not used
    }
}
