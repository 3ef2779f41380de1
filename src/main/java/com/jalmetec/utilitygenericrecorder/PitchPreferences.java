/*
 * Keeps a pitch index from 0 to 10 in a private SharedPreferences file and caches it in static
 * fields. It maps the index to a ratio through an 11-entry table. getPitchIndex reads the file
 * only until the first load or write, and after that returns the cached value. The table doubles
 * from 0.5 to 2.0 over ten steps of about 1.1487 each, with 1.0 at index 5.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class PitchPreferences
{
    /**
     * The default 6 maps to 1.1486983, one step above the unchanged ratio of 1.0.
     */
    private static int pitchIndex = 6;
    private static final int prefFileResId = R.string.preffilelocal;
    /**
     * Once this is true, writes to the file that do not go through setPitchIndex are never seen.
     */
    private static boolean loaded = false;

    private static float[] pitchRatios =
    {
        0.5f, 0.57434916f, 0.659754f, 0.7578583f, 0.8705506f,
        1.0f, 1.1486983f, 1.319508f, 1.5157166f, 1.7411011f, 2.0f
    };

    public PitchPreferences(Context context) { }

    public static void setPitchIndex(Context context, int newIndex)
    {
        // Example: 12 is stored as 10 and -1 as 0, so the cache always indexes the table safely.
        if (newIndex > 10) newIndex = 10;
        if (newIndex < 0) newIndex = 0;

        SharedPreferences prefs = context.getSharedPreferences(
                context.getResources().getString(prefFileResId),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a string under the key that getPitchIndex reads back.
        editor.putString("prefvoicechangerc3popitch", String.valueOf(newIndex));
        editor.commit();
        pitchIndex = newIndex;
        loaded = true;
    }

    public static int getPitchIndex(Context context)
    {
        if(loaded)
        {
            return pitchIndex;
        }
        SharedPreferences prefs = context.getSharedPreferences(
                context.getResources().getString(prefFileResId),
                Context.MODE_PRIVATE
        );

        // The arguments give 6 as the default and 0 to 10 as the range.
        pitchIndex = PrefsReader.getIntInRange(prefs, "prefvoicechangerc3popitch", 6, 0, 10);
        loaded = true;

        return pitchIndex;
    }


    public static float getPitchRatio(Context context)
    {
        int index = getPitchIndex(context);
        // Guards the array index a second time before the lookup.
        if (index < 0) index = 0;
        if (index > 10) index = 10;
        return pitchRatios[index];
    }

    public static void loadPitch(Context context)
    {
        getPitchIndex(context); // preload
    }

    public void release(Context context) { }
}
