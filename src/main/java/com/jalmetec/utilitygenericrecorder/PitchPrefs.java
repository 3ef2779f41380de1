/*
 * Stores and reads an integer pitch setting from 0 to 10 in the app's private SharedPreferences
 * file and maps it to a frequency ratio through a fixed table. The setting is cached in static
 * fields with a loaded flag, so only the first read touches storage. Once it is loaded, writes to
 * the same key by other code are not seen here.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper to read and store pitch preference
 */
public class PitchPrefs {
    private static final int prefFileResId = R.string.preffilelocal;

    private static int pitch =5;
    private static boolean pitchLoaded = false;

    /**
     * Entry i equals 2 raised to (i-5)/5, so the default setting 5 gives 1.0, 0 gives 0.5 and 10
     * gives 2.0.
     */
    private static float[] pitchRatios =
            new float[]{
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
                    2.0f,
            };

    public PitchPrefs(Context context){
    }

    public void attach(Context context){
    }

    /**
     * Clamps to 0..10, stores the number as a string with a synchronous commit, then updates the
     * cache; for example 11 is stored as "10".
     */
    public static void setPitch(Context context, int newValue){
        String prefName = context.getResources().getString(prefFileResId);
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();

        if(newValue>10){
            newValue = 10;
        }
        if(newValue<0){
            newValue = 0;
        }

        editor.putString("prefeffectspitch", String.valueOf(newValue));
        editor.commit();

        pitch = newValue;
        pitchLoaded = true;
    }

    public static int getPitch(Context context){
        if(pitchLoaded){
            return pitch;
        }

        String prefName = context.getResources().getString(prefFileResId);
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // Passes default 5 and bounds 0 and 10 to the reader.
        int result = PrefsReader.getIntInRange(prefs, "prefeffectspitch", 5, 0, 10);

        pitch = result;
        pitchLoaded = true;

        return result;
    }

    public static float getPitchRatio(Context context){
        int pitchSetting = getPitch(context);

        // Re-clamping keeps the array index inside 0..10 whatever the cached value holds.
        if(pitchSetting<0){
            pitchSetting = 0;
        }
        if(pitchSetting>10){
            pitchSetting = 10;
        }

        float result = pitchRatios[pitchSetting];

        return result;
    }

    /**
     * The returned value is discarded; the only effect is filling the cache.
     */
    public static void loadPitch(Context context){
        int result = getPitch(context);
    }
}
