/*
 * Stores and reads an integer pitch setting from 0 to 10 in the app's private SharedPreferences
 * file and maps it to a frequency ratio through a fixed table. The setting is cached in static
 * fields with a loaded flag, so only the first read touches storage. Setter and getter share that
 * cache, so once it is loaded, writes to the same key by other code are not seen here.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class KylorenPitchPrefs {
    private static final int prefFileResId = R.string.preffilelocal;

    private static int kylorenPitch =3;
    private static boolean kylorenPitchLoaded = false;

    /**
     * Entry i equals 2 raised to (i-5)/5, so index 5 gives 1.0 and each five steps double or halve
     * the ratio; the default setting 3 gives 0.7578583.
     */
    private static float[] pitchRatios =
            new float[]{
                    0.5f,//-1.0
                    0.57434916f,
                    0.659754f,
                    0.7578583f,
                    0.8705506f,//-0.2
                    1.0f,//0.0
                    1.1486983f,
                    1.319508f,
                    1.5157166f,
                    1.7411011f,//0.8
                    2.0f,//1.0
            };

    public KylorenPitchPrefs(Context context){
    }

    public void attach(Context context){
    }

    /**
     * Clamps to 0..10, stores the number as a string with a synchronous commit, then updates the
     * cache; for example 14 is stored as "10".
     */
    public static void setKylorenPitch(Context context, int newValue){
        String prefName = context.getResources().getString(prefFileResId);
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();

        if(newValue>10){
            newValue = 10;
        }
        if(newValue<0){
            newValue = 0;
        }

        editor.putString("prefvoicechangerkylorenpitch", String.valueOf(newValue));
        editor.commit();

        kylorenPitch = newValue;
        kylorenPitchLoaded = true;
    }

    /**
     * After the first call or any set, this returns the cached value without reading storage.
     */
    public static int getKylorenPitch(Context context){
        if(kylorenPitchLoaded){
            return kylorenPitch;
        }

        String prefName = context.getResources().getString(prefFileResId);
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // Passes default 3 and bounds 0 and 10 to the reader.
        int result = PrefsReader.getIntInRange(prefs, "prefvoicechangerkylorenpitch", 3, 0, 10);

        kylorenPitch = result;
        kylorenPitchLoaded = true;

        return result;
    }

    public static float getPitchRatio(Context context){
        int kylorenPitchSetting = getKylorenPitch(context);

        // Re-clamping keeps the array index inside 0..10 whatever the cached value holds.
        if(kylorenPitchSetting<0){
            kylorenPitchSetting = 0;
        }
        if(kylorenPitchSetting>10){
            kylorenPitchSetting = 10;
        }

        float result = pitchRatios[kylorenPitchSetting];

        return result;
    }

    /**
     * The returned value is discarded; the only effect is filling the cache.
     */
    public static void loadKylorenPitch(Context context){
        int result = getKylorenPitch(context);
    }

}
