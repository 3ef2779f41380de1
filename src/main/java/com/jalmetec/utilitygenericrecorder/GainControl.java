package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static cache of the volume effect level 0 to 10 (default 5, which is off), stored as a string in
 * the local preferences file. The gain doubles every 5 levels: 0.5 at 0, 1.0 at 5, 2.0 at 10.
 */
public class GainControl {
    private static final int prefFileResId = R.string.preffilelocal;
    /**
     * Used only until the first load or setGain.
     */
    private static int volume = 5;
    private static boolean loaded = false;

    public GainControl(Context context) {
    }

    /**
     * Out-of-range input is clamped, so 11 stores 10 and -1 stores 0.
     */
    public static void setGain(Context context, int value) {
        if (value > 10) value = 10;
        if (value < 0) value = 0;
        SharedPreferences.Editor ed = context.getSharedPreferences(
                context.getResources().getString(prefFileResId), 0).edit();
        // Stored as text, the form getVolume reads back through PrefsReader.
        ed.putString("prefeffectsvolume", String.valueOf(value));
        ed.commit();
        volume = value;
        loaded = true;
    }

    public static int getVolume(Context context) {
        if (!loaded) {
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getResources().getString(prefFileResId), 0);
            // The default of 5 and the range 0 to 10 match setGain's clamp.
            volume = PrefsReader.getIntInRange(preferences, "prefeffectsvolume", 5, 0, 10);
            loaded = true;
        }
        return volume;
    }

    public static float getGain(Context context) {
        // Volume 7 gives 2^0.4, about 1.32; volume 0 gives 0.5.
        return (float) Math.pow(2.0, (getVolume(context) - 5) / 5.0);
    }

    public static void load(Context context) {
        // Reads the preferences only if nothing is cached yet; a cached value is not read again.
        getVolume(context);
    }

    /**
     * Nothing to free; the state is static.
     */
    public void release(Context context) {
    }
}
