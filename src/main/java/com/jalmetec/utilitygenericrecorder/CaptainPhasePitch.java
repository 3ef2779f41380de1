/*
 * Persists a 0..10 pitch index in the app's local preferences and maps it to a ratio by table
 * lookup. Static fields cache the index: savePitch and the first loadPitch set it, and later loads
 * return it without reading preferences again.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

// Captain Phase pitch prefs (0..10), converted to ratios (0.5x .. 2x)

public class CaptainPhasePitch {

    public CaptainPhasePitch(Context context) {}
    public void init(Context c) {}

    private static final int prefFileId = R.string.preffilelocal;

    /**
     * Default before loading maps to 1.1486983, not to the 1.0 at index 5.
     */
    private static int pitchIndex = 6;
    private static boolean loaded = false;

    /**
     * Each entry is about 1.1487 times the previous one, so index 5 is 1.0 and every five steps
     * halve or double the ratio.
     */
    private static float[] pitchRatios = new float[]{
            0.5f,   // 0
            0.57434916f, //1
            0.659754f, //2
            0.7578583f, //3
            0.8705506f, //4
            1.0f, //5
            1.1486983f, // 6
            1.319508f, // 7
            1.5157166f, // 8
            1.7411011f, // 9
            2.0f  // 10
    };


    // -------------------------
    // SAVE
    // -------------------------

    public static void savePitch(Context ctx, int value) {

        // Clamping keeps the index inside the table: 15 is saved as 10, and -2 as 0.
        if (value > 10) value = 10;
        if (value < 0) value = 0;

        SharedPreferences sp = ctx.getSharedPreferences(
                ctx.getResources().getString(prefFileId),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        // Stored as a decimal string such as "7"; loadPitch reads it back with the range 0..10 and
        // default 6.
        ed.putString("prefvoicechangercaptainphasmapitch",
                "" + value);
        ed.commit();

        pitchIndex = value;
        loaded = true;
    }


    // -------------------------
    // LOAD
    // -------------------------

    public static int loadPitch(Context ctx) {

        if (loaded) return pitchIndex;

        SharedPreferences sp = ctx.getSharedPreferences(
                ctx.getResources().getString(prefFileId),
                Context.MODE_PRIVATE);

        int i = PrefsReader.getIntInRange(sp,
                "prefvoicechangercaptainphasmapitch",
                6,
                0, 10);

        pitchIndex = i;
        loaded = true;

        return i;
    }


    public static float getPitchRatio(Context ctx) {

        int i = loadPitch(ctx);

        if (i < 0) i = 0;
        if (i > 10) i = 10;

        return pitchRatios[i];
    }

    public static void preload(Context ctx) {
        loadPitch(ctx);
    }

}
