/*
 * Keeps a 0..10 modulator index in the app's local preferences under its own key and returns the
 * matching ratio from an 11-entry table. The index is cached in static fields: saving or the first
 * load fills them, and every later load returns the cached value without touching preferences.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class DalekModulator {

    public DalekModulator(Context context) {}
    public void init(Context c) {}

    private static final int prefFileId = R.string.preffilelocal;

    private static int modulatorIndex = 5; // default = 1.0x
    private static boolean loaded = false;

    /**
     * Entries rise by a factor of about 1.1487 per step, from 0.5 at index 0 to 2.0 at index 10.
     */
    private static float[] modulatorRatios = new float[]{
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

    public static void saveModulator(Context ctx, int value) {

        // Out-of-range input is pinned to the ends, so saving 12 stores 10.
        if (value > 10) value = 10;
        if (value < 0) value = 0;

        SharedPreferences sp = ctx.getSharedPreferences(
                ctx.getResources().getString(prefFileId),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        ed.putString("prefvoicechangerdalekmodulator",
                "" + value);
        // commit writes synchronously, so the file holds the new value before the cache changes.
        ed.commit();

        modulatorIndex = value;
        loaded = true;
    }


    // -------------------------
    // LOAD
    // -------------------------

    public static int loadModulator(Context ctx) {

        // Once loaded is true, a write made to this preference by any other code is not seen here.
        if (loaded) return modulatorIndex;

        SharedPreferences sp = ctx.getSharedPreferences(
                ctx.getResources().getString(prefFileId),
                Context.MODE_PRIVATE);

        int i = PrefsReader.getIntInRange(sp,
                "prefvoicechangerdalekmodulator",
                5, // default midpoint
                0, 10);

        modulatorIndex = i;
        loaded = true;

        return i;
    }


    public static float getModulatorRatio(Context ctx) {

        int i = loadModulator(ctx);

        if (i < 0) i = 0;
        if (i > 10) i = 10;

        return modulatorRatios[i];
    }

    public static void preload(Context ctx) {
        loadModulator(ctx);
    }

}
