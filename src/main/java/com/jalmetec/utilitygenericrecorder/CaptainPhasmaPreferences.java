/*
 * Keeps a modulation index from 0 to 10 in a private SharedPreferences file and caches it in
 * static fields. It also maps the index to a ratio through an 11-entry table. getModulationIndex
 * reads the file only until the first load or write; after that it returns the cached value. The
 * table runs from 0.5 at index 0 to 2.0 at index 10, with 1.0 at the default index 5. Each step
 * multiplies by about 1.1487, so index 6 gives 1.1486983.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class CaptainPhasmaPreferences
{
    private static int modulationIndex = 5;
    private static final int prefFileResId = R.string.preffilelocal;
    /**
     * Once this is true the file is never read again, so a write that does not go through
     * setModulationIndex is not seen.
     */
    private static boolean loaded = false;

    private static float[] modulationRatios =
    {
            0.5f, 0.57434916f, 0.659754f, 0.7578583f, 0.8705506f,
            1.0f, 1.1486983f, 1.319508f, 1.5157166f, 1.7411011f, 2.0f
    };

    public CaptainPhasmaPreferences(Context context) { }

    public static void setModulationIndex(Context context, int newIndex)
    {
        // Clamps input that is out of range: 14 becomes 10 and -3 becomes 0, so the cached index
        // always fits the ratio table.
        if (newIndex > 10) newIndex = 10;
        if (newIndex < 0) newIndex = 0;

        SharedPreferences prefs = context.getSharedPreferences(
                context.getResources().getString(prefFileResId),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = prefs.edit();
        // The value is stored as a string under the key that getModulationIndex reads back.
        editor.putString("prefvoicechangercaptainphasmamodulator", String.valueOf(newIndex));
        // commit writes before it returns, and the cache is updated only after that write.
        editor.commit();
        modulationIndex = newIndex;
        loaded = true;
    }

    public static int getModulationIndex(Context context)
    {
        if(loaded)
        {
            return modulationIndex;
        }
        SharedPreferences prefs = context.getSharedPreferences(
                context.getResources().getString(prefFileResId),
                Context.MODE_PRIVATE
        );

        // The arguments give 5 as the default and 0 to 10 as the allowed range.
        modulationIndex = PrefsReader.getIntInRange(prefs, "prefvoicechangercaptainphasmamodulator", 5, 0, 10);
        loaded = true;

        return modulationIndex;
    }


    public static float getModulationRatio(Context context)
    {
        int index = getModulationIndex(context);
        // Repeats the clamp as a guard before the 11-entry array is indexed.
        if (index < 0) index = 0;
        if (index > 10) index = 10;
        return modulationRatios[index];
    }

    public static void loadModulation(Context context)
    {
        getModulationIndex(context); // preload
    }

    public void release(Context context) { }
}
