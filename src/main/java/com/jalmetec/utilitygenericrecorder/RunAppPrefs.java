/*
 * Reads and writes per-slot name and package strings in the app's local preference file. Each slot
 * number is appended to a fixed prefix, so slot 3 uses runappname3 and runapppackagename3. The
 * getters return def when a key is absent.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class RunAppPrefs {
    private static final int prefsNameResId = R.string.preffilelocal;

    public static String getRunAppName(Context ctx, String def, int key) {
        String prefs_name = ctx.getResources().getString(prefsNameResId);
        SharedPreferences mPrefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);

        // The setter must use the same prefix and slot number for a stored value to be found here.
        String prefName = "runappname" + String.valueOf(key);
        def = mPrefs.getString(prefName, def);
        return def;
    }

    public static String getRunAppPackageName(Context ctx, String def, int key) {
        String prefs_name = ctx.getResources().getString(prefsNameResId);
        SharedPreferences mPrefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);

        String prefName = "runapppackagename" + String.valueOf(key);
        def = mPrefs.getString(prefName, def);
        return def;
    }

    /**
     * commit writes synchronously before returning, and its boolean result is not checked.
     */
    public static void setRunAppName(Context ctx, String val, int key) {
        String prefs_name = ctx.getResources().getString(prefsNameResId);
        SharedPreferences mPrefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();

        String prefName = "runappname" + String.valueOf(key);
        ed.putString(prefName, val);
        ed.commit();
    }

    /**
     * Same pattern as setRunAppName under the package prefix; the two keys are written by separate
     * commits.
     */
    public static void setRunAppPackageName(Context ctx, String val, int key) {
        String prefs_name = ctx.getResources().getString(prefsNameResId);
        SharedPreferences mPrefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();

        String prefName = "runapppackagename" + String.valueOf(key);
        ed.putString(prefName, val);
        ed.commit();
    }
}
