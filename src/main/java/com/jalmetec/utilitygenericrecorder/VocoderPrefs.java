/*
 * Keeps two values in the app's private SharedPreferences file: a vocode level from 0 to 10 and a
 * recent file name. Each is mirrored in static fields with a loaded flag, so only the first read
 * touches storage. Setters write with a synchronous commit and then update the cache, while
 * getters serve the cached value after the first load. Writes to these keys by other code are
 * therefore not seen here afterwards.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class VocoderPrefs {
    private static final int prefFileResId = R.string.preffilelocal;

    private static int vocodeLevel =0;
    private static boolean vocodeLoaded = false;

    private static String recentFileName = "";
    private static boolean recentFileLoaded = false;

    public VocoderPrefs(Context context){
    }

    public void attach(Context context){
    }

    /**
     * Clamps to 0..10 and stores the number as a string; for example -3 is stored as "0".
     */
    public static void setVocodeLevel(Context context, int newValue){
        String prefName = context.getResources().getString(prefFileResId);
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();

        if(newValue>10){
            newValue = 10;
        }
        if(newValue<0){
            newValue = 0;
        }

        editor.putString("prefeffectsvocode", String.valueOf(newValue));
        editor.commit();

        vocodeLevel = newValue;
        vocodeLoaded = true;
    }

    public static int getVocodeLevel(Context context){
        if(vocodeLoaded){
            return vocodeLevel;
        }

        String prefName = context.getResources().getString(prefFileResId);
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // Passes default 0 and bounds 0 and 10 to the reader.
        int result = PrefsReader.getIntInRange(prefs, "prefeffectsvocode", 0, 0, 10);

        vocodeLevel = result;
        vocodeLoaded = true;

        return result;
    }

    /**
     * Turns the level into a fraction from 0.0 to 1.0 by dividing by 10; for example level 7 gives
     * 0.7. The local vocodeLevel hides the static field of the same name.
     */
    public static float getVocodeRatio(Context context){
        int vocodeLevel = getVocodeLevel(context);

        if(vocodeLevel<0){
            vocodeLevel = 0;
        }
        if(vocodeLevel>10){
            vocodeLevel = 10;
        }

        float result = vocodeLevel/10.0f;

        return result;
    }

    public static String getRecentFileName(Context context){
        if(recentFileLoaded){
            return recentFileName;
        }

        String prefName = context.getResources().getString(prefFileResId);
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // A missing key reads as an empty string.
        String result = prefs.getString("prefeffectsvocoderecentfilename", "");

        recentFileName = result;
        recentFileLoaded = true;

        return result;
    }

    /**
     * Calls the getter only to fill the cache, then tests the field. It returns true when the name
     * is null (which can come from setRecentFileName) or empty.
     */
    public static boolean isRecentFileEmpty(Context context){
        getRecentFileName(context);
        boolean result = recentFileName==null || recentFileName.equals("");
        return result;
    }

    /**
     * Fills both caches; the returned values are discarded.
     */
    public static void loadVocoder(Context context){
        int result = getVocodeLevel(context);
        String result2 = getRecentFileName(context);
    }


    /**
     * Nothing is checked here: the given value, null or empty included, is stored and cached as it
     * is.
     */
    public static void setRecentFileName(Context context, String newValue){
        String prefName = context.getResources().getString(prefFileResId);
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();

        editor.putString("prefeffectsvocoderecentfilename", newValue);
        editor.commit();

        recentFileName = newValue;
        recentFileLoaded = true;
    }

}
