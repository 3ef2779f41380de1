/*
 * Stores a pitch step from 0 to 10 as a string in the private preferences file, caches it in
 * static fields, and maps it to a ratio through an 11-entry table. Writes clamp the value and
 * commit before caching. Reads go to the file only until the cache is filled, with step 3 as the
 * default.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class DarthVaderPitchPrefs {
    private static final int prefFileId = R.string.preffilelocal;
    private static boolean cached = false;
    private static int pitchValue = 3;
    /**
     * Index 5 is 1.0 and the ends are 0.5 and 2.0, so the default step 3 yields 0.7578583.
     */
    private static float[] pitchRatios = new float[]{
            0.5f, 0.57434916f, 0.659754f, 0.7578583f, 0.8705506f,
            1.0f, 1.1486983f, 1.319508f, 1.5157166f, 1.7411011f,
            2.0f
    };

    public DarthVaderPitchPrefs(Context ctx) {
    }

    public void release(Context ctx) {
        // nothing to release
    }

    public static void setDarthVaderPitch(Context ctx, int val) {
        // Clamping here keeps the stored and cached step a valid table index: 14 is saved as "10"
        // and later maps to 2.0.
        if (val > 10) {
            val = 10;
        }
        if (val < 0) {
            val = 0;
        }
        SharedPreferences tmpPrefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = tmpPrefs.edit();
        prefsEdit.putString("prefvoicechangerdarthvaderpitch", String.valueOf(val));
        prefsEdit.commit();
        pitchValue = val;
        cached = true;
    }

    public static int getDarthVaderPitch(Context ctx) {
        SharedPreferences tmpPrefs;
        if (cached) {
            return pitchValue;
        }
        tmpPrefs = ctx.getSharedPreferences(ctx.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        pitchValue = PrefsReader.getIntInRange(tmpPrefs, "prefvoicechangerdarthvaderpitch", 3, 0, 10);
        cached = true;
        return pitchValue;
    }

    public static float getDarthVaderPitchRatio(Context ctx) {
        int val = getDarthVaderPitch(ctx);
        if (val < 0) {
            val = 0;
        }
        if (val > 10) {
            val = 10;
        }
        return pitchRatios[val];
    }

    public static void loadDarthVaderPitch(Context ctx) {
        getDarthVaderPitch(ctx);
    }
}
