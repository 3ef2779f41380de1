/*
 * Reads numbers stored as strings in SharedPreferences. It returns the given default when the key
 * is absent, when the text does not parse, or when the key holds a non-string type, which throws
 * ClassCastException.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.SharedPreferences;

public class PrefsReader {
    public static int getIntInRange(SharedPreferences sharedpref, String key, int def, int min, int max){
        int res=def;
        try {
            String s=sharedpref.getString(key, String.valueOf(def));
            res = Integer.parseInt(s);
            // An out-of-range value is replaced by the default, not clamped: with min 0, max 10
            // and default 10, a stored "-3" gives 10.
            if(res > max || res<min) res=def;
        }
        catch (NumberFormatException ex){
            res=def;
        }
        catch (ClassCastException ex){
            res=def;
        }
        return res;
    }
    /**
     * Same fallbacks as getIntInRange but with no range check.
     */
    public static int getInt(SharedPreferences sharedpref, String key, int def){
        int res=def;
        try {
            String s=sharedpref.getString(key, String.valueOf(def));
            res = Integer.parseInt(s);
        }
        catch (NumberFormatException ex){
            res=def;
        }
        catch (ClassCastException ex){
            res=def;
        }
        return res;
    }
    public static long getLong(SharedPreferences sharedpref, String key, long def){
        long res=def;
        try {
            String s=sharedpref.getString(key, String.valueOf(def));
            res = Long.parseLong(s);
        }
        catch (NumberFormatException ex){
            res=def;
        }
        catch (ClassCastException ex){
            res=def;
        }
        return res;
    }
}
