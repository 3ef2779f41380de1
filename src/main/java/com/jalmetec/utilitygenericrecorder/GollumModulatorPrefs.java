/*
 * Keeps a modulator step from 0 to 10 in the private preferences file as a string, caches it
 * statically for the process, and converts it to a ratio through an 11-entry table. The setter
 * clamps the value, commits synchronously and fills the cache. The getter reads the file only on
 * the first call and falls back to 5.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class GollumModulatorPrefs {
    private static final int prefFileId = R.string.preffilelocal;
    private static boolean cached = false;
    private static int pitchValue = 5;
    /**
     * With the default step 5 the ratio is exactly 1.0; step 0 gives 0.5 and step 10 gives 2.0.
     */
    private static float[] pitchRatios = new float[]{
            0.5f, 0.57434916f, 0.659754f, 0.7578583f, 0.8705506f,
            1.0f, 1.1486983f, 1.319508f, 1.5157166f, 1.7411011f,
            2.0f
    };

    public GollumModulatorPrefs(Context ctx) {
    }

    public void release(Context ctx) {
        // nothing to release
    }

    public static void setGollumModulator(Context ctx, int val) {
        if (val > 10) {
            val = 10;
        }
        if (val < 0) {
            val = 0;
        }
        SharedPreferences tmpPrefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = tmpPrefs.edit();
        prefsEdit.putString("prefvoicechangergollummodulator", String.valueOf(val));
        prefsEdit.commit();
        pitchValue = val;
        cached = true;
    }

    public static int getGollumModulator(Context ctx) {
        SharedPreferences tmpPrefs;
        if (cached) {
            return pitchValue;
        }
        tmpPrefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        pitchValue = PrefsReader.getIntInRange(tmpPrefs, "prefvoicechangergollummodulator", 5, 0, 10);
        cached = true;
        return pitchValue;
    }

    public static float getGollumModulatorRatio(Context ctx) {
        // The value is clamped again so that nothing outside 0..10 can index past the table, for
        // example -2 reads entry 0.
        int val = getGollumModulator(ctx);
        if (val < 0) {
            val = 0;
        }
        if (val > 10) {
            val = 10;
        }
        return pitchRatios[val];
    }

    public static void loadGollumModulator(Context ctx) {
        getGollumModulator(ctx);
    }
}
