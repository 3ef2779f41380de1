/*
 * Stores the X and Y overlay position as strings in the shared preferences file, each cached in
 * its own static value and flag after the first read or any write. Reads accept 0 to 10000 and
 * fall back to 0 otherwise. Writes clamp into that range before committing.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class OverlayPositionPrefs {
    private static final int prefFileId = R.string.preffilelocal;

    private static int positionX = 0; //cached value
    private static boolean positionXLoaded = false; //has value been loaded?

    private static int positionY = 0; //cached value
    private static boolean positionYLoaded = false; //has value been loaded?

    /**
     * Once the flag is set the file is not read again, so changes to this key from anywhere but
     * setPositionX are not seen.
     */
    public static int getPositionX(Context context)
    {
        if(positionXLoaded)return positionX;
        SharedPreferences sharedpref = context.getSharedPreferences(context.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        int min=0;
        int max = 10000;

        positionX=PrefsReader.getIntInRange (sharedpref, "prefcallrecordoverlaybuttonspositionx", 0, min, max);
        positionXLoaded = true;
        return positionX;
    }
    public static int getPositionY(Context context)
    {
        if(positionYLoaded)return positionY;
        SharedPreferences sharedpref = context.getSharedPreferences(context.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        int min=0;
        int max = 10000;

        positionY=PrefsReader.getIntInRange (sharedpref, "prefcallrecordoverlaybuttonspositiony", 0, min, max);
        positionYLoaded = true;
        return positionY;
    }
    /**
     * Values outside the range are clamped rather than rejected, e.g. 12000 is saved as 10000;
     * commit writes synchronously before the cache is updated.
     */
    public static void setPositionX(Context context, int ix)
    {
        if (ix>10000) ix=10000;
        if (ix<0) ix=0;
        SharedPreferences sharedpref = context.getSharedPreferences(context.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpref.edit();
        editor.putString("prefcallrecordoverlaybuttonspositionx", String.valueOf(ix));
        editor.commit();

        positionX = ix;
        positionXLoaded = true;
    }
    public static void setPositionY(Context context, int ix)
    {
        if (ix>10000) ix=10000;
        if (ix<0) ix=0;
        SharedPreferences sharedpref = context.getSharedPreferences(context.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpref.edit();
        editor.putString("prefcallrecordoverlaybuttonspositiony", String.valueOf(ix));
        editor.commit();

        positionY = ix;
        positionYLoaded = true;
    }
}
