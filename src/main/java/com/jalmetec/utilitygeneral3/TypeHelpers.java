package com.jalmetec.utilitygeneral3;

/**
 * Parses the setting values that are stored as text (list preference values). Text that does not
 * parse gives the fallback, as PrefsReader does for values read straight from the preferences.
 */
public class TypeHelpers {

    public static int parseInt(String s, int fallback) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so null gives the
            // fallback.
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /**
     * Values outside 0..max also give the fallback rather than being clamped.
     */
    public static int parseInt(String s, int fallback, int max) {
        int result = parseInt(s, fallback);
        // The fallback itself is not checked against the range.
        if (result < 0 || result > max) {
            result = fallback;
        }
        return result;
    }

    public static float parseFloat(String s, float fallback) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException | NullPointerException ex) {
            return fallback;
        }
    }
}
