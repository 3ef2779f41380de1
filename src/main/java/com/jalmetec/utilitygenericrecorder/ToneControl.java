package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static cache of the space trooper distortion level 0 to 10 (default 5), stored as a string in
 * the local preferences file. The ratio doubles every 5 levels: 0.5 at 0, 1.0 at 5, 2.0 at 10.
 */
public class ToneControl {
    private static final int prefFileResId = R.string.preffilelocal;
    private static int level = 5;
    private static boolean loaded = false;

    public ToneControl(Context context) {
    }

    private static int getLevel(Context context) {
        if (!loaded) {
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getResources().getString(prefFileResId), 0);
            level = PrefsReader.getIntInRange(preferences, "prefvoicechangerstormtroopernoise", 5, 0, 10);
            loaded = true;
        }
        return level;
    }

    public static float getGain(Context context) {
        return (float) Math.pow(2.0, (getLevel(context) - 5) / 5.0);
    }

    public static void init(Context context) {
        getLevel(context);
    }

    public void release(Context context) {
    }
}
