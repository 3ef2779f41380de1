/*
 * Maps a stored pitch setting to a frequency ratio for the Batman voice, keeping the index in
 * static fields so the preference file is read only on the first call. getPitchIndex loads the
 * index once from the private preference file, getPitchRatio clamps it to 0..10 and looks it up in
 * an eleven-entry table, and setPitchIndex clamps, saves and updates the cache together. The
 * constructor and release do nothing, and all state is static.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class BatmanPitchPrefs {

    private static boolean pitchLoaded = false;
    /**
     * Default index 3 selects ratio 0.7578583, which lowers the pitch; index 5 gives the neutral
     * 1.0.
     */
    private static int pitchIndex = 3; //normally 0..10
    private final static int prefFileNameRes = R.string.preffilelocal;

    //pitch ratios in steps of a fifth of an octave, from 0.5 to 2.0
    private static float[] pitchRatios = {
            0.5f,
            0.57434916f,
            0.659754f,
            0.7578583f,
            0.8705506f,
            1.0f,        //neutral
            1.1486983f,
            1.319508f,
            1.5157166f,
            1.7411011f,
            2.0f,
    };

    public static int  getPitchIndex(Context context) {
        // Once loaded, the cached value is returned without touching preferences, so later changes
        // to the file are not seen here unless they go through setPitchIndex.
        if (pitchLoaded)
            return pitchIndex;
        SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(prefFileNameRes), 0); // 0 - for private mode
        pitchIndex = PrefsReader.getIntInRange(prefs, "prefvoicechangerbatmanpitch", 3, 0, 10);
        pitchLoaded = true;
        return pitchIndex;
    }

    public static float getPitchRatio(Context context) {
        int index = BatmanPitchPrefs.getPitchIndex(context);
        // Clamping keeps the table lookup inside its eleven entries whatever value the cache
        // holds.
        if (index < 0)
            index = 0;
        if (index > 10)
            index = 10;
        return pitchRatios[index];
    }

    public void release(Context context) {
    }

    public BatmanPitchPrefs(Context context) {}

    public static void loadPitchIndex(Context context) {
        getPitchIndex(context);
    }

    public static void setPitchIndex(Context context, int index) {
        if (index > 10)
            index = 10;
        if (index < 0)
            index = 0;
        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(prefFileNameRes), 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        // The index is written as a string under the same key that getPitchIndex reads.
        editor.putString("prefvoicechangerbatmanpitch", String.valueOf(index));
        editor.commit(); // commit changes
        // Updating the cache after the commit lets getPitchIndex return the new value without
        // rereading the file.
        pitchIndex = index;
        pitchLoaded = true;
    }

}
