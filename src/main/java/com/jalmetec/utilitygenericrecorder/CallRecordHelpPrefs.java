/*
 * Remembers whether the call-recording help has been shown, as a boolean under key
 * prefcallrecordhelp1 in the app's private preference file. The first read loads it, defaulting to
 * false, into static fields, and later reads return the cached value. The setter commits the new
 * value and updates the cache, so reads after it never touch the file.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class CallRecordHelpPrefs {

    private static boolean helpLoaded = false;
    private static boolean helpShown  = false;
    private final static int prefFileNameRes = R.string.preffilelocal;

    public static  boolean isCallRecordHelpShown(Context context) {
        if (helpLoaded)
            return helpShown;
        SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(prefFileNameRes), 0); // 0 - for private mode
        helpShown = prefs.getBoolean("prefcallrecordhelp1", false);
        helpLoaded = true;
        return helpShown;
    }

    public static void setCallRecordHelpShown(Context context, boolean newHelpShown) {
        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(prefFileNameRes), 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("prefcallrecordhelp1", newHelpShown);
        editor.commit(); // commit changes
        helpShown = newHelpShown;
        helpLoaded = true;
    }


}
