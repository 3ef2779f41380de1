package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static cache of the voice activity detection level 0 to 10 (default 0, which is off), stored as a
 * string in the local preferences file. The gain is the strength handed to the LookaheadLimiter:
 * 0 at level 0, then 1.5 times more per level, 1.0 at level 5.
 */
public class ResetCounter {
    private static final int prefFileResId = R.string.preffilelocal;
    private static int level = 0;
    private static boolean loaded = false;

    public ResetCounter(Context context) {
    }

    /**
     * Out-of-range input is clamped, so 11 stores 10 and -1 stores 0.
     */
    public static void saveLevel(Context context, int value) {
        if (value > 10) value = 10;
        if (value < 0) value = 0;
        SharedPreferences.Editor ed = context.getSharedPreferences(
                context.getResources().getString(prefFileResId), 0).edit();
        ed.putString("prefeffectsvoiceactivitydetect", String.valueOf(value));
        ed.commit();
        // The cache is set after commit(), so loadLevel returns the saved level without reading
        // the file.
        level = value;
        loaded = true;
    }

    public static int loadLevel(Context context) {
        if (!loaded) {
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getResources().getString(prefFileResId), 0);
            // The default 0 means voice activity detection stays off until a level is saved.
            level = PrefsReader.getIntInRange(preferences, "prefeffectsvoiceactivitydetect", 0, 0, 10);
            loaded = true;
        }
        return level;
    }

    public static float getGain(Context context) {
        int l = loadLevel(context);
        // Level 1 gives 1.5^-4, about 0.20; level 10 gives 1.5^5, about 7.59.
        return l == 0 ? 0.0f : (float) Math.pow(1.5, l - 5);
    }

    public static void load(Context context) {
        loadLevel(context);
    }

    public void release(Context context) {
    }
}
