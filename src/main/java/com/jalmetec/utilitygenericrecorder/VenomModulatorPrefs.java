/*
 * Stores one voice changer setting in the range 0 to 10 as a string preference and caches it in
 * static fields after the first read or write. getPitchRatio turns the setting into a pitch ratio
 * through an eleven-entry table. setVenomModulator clamps and persists, getVenomModulator loads
 * once, and getPitchRatio indexes the table with the cached value.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Venom modulator (0..10) preference helper.
 *
 * The value is stored as an Integer string in SharedPreferences as:
 *  - "prefvoicechangervenommodulator2"
 *
 * Preference file used:
 *  - Resource string: com.jalmetec.utilitygenericrecorder.preffilelocal
 */
public class VenomModulatorPrefs {

    private static final int prefFileNameRes = R.string.preffilelocal;

    private static boolean venomLoaded = false;
    private static int venomModulator = 0;

    public VenomModulatorPrefs(Context appContext) {
    }

    public static void setVenomModulator(Context context, int value) {
        // Clamps to 0..10 before storing, so for example 14 is saved as "10" and -3 is saved as
        // "0".
        int clamped = value;
        if (clamped > 10) {
            clamped = 10;
        }
        if (clamped < 0) {
            clamped = 0;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
        // Saved as text, not as an int, so readers must parse it. getVenomModulator does so
        // through PrefsReader with default 0 and bounds 0 and 10.
        prefsPrivateEditor.putString("prefvoicechangervenommodulator2", String.valueOf(clamped));
        prefsPrivateEditor.commit();

        venomModulator = clamped;
        venomLoaded = true;
    }

    public static int getVenomModulator(Context context) {
        // Once the value has been loaded or set, it comes from the static cache for the rest of
        // the process.
        if (venomLoaded) {
            return venomModulator;
        }

        final SharedPreferences prefsPrivate = context.getSharedPreferences(
                context.getResources().getString(prefFileNameRes), Context.MODE_PRIVATE);

        venomModulator = PrefsReader.getIntInRange(
                prefsPrivate,
                "prefvoicechangervenommodulator2",
                0,
                0,
                10);

        venomLoaded = true;
        return venomModulator;
    }

    // -------------------------------------------------------------------------
    // Pitch ratio mapping (0..10).
    //
    // - 5 corresponds to normal (ratio = 1.0)
    // - Neighboring values differ by a factor of 2^(1/5).
    //
    // ratio = 2^((modulator - 5) / 5)
    // =>
    // 0 -> 0.5 (one octave down), 10 -> 2.0 (one octave up)
    // -------------------------------------------------------------------------
    private static float[] pitchRatios = new float[]{
            0.50f,      // 0  ratio
            0.57434916f, // 1  ratio
            0.65975400f, // 2  ratio
            0.75785830f, // 3  ratio
            0.87055056f, // 4  ratio
            1.00000000f, // 5  ratio
            1.14869835f, // 6  ratio
            1.31950800f, // 7  ratio
            1.51571661f, // 8  ratio
            1.74110112f, // 9  ratio
            2.00000000f  // 10 ratio
    };

    public static float getPitchRatio(Context context) {
        int modulator = getVenomModulator(context);
        // setVenomModulator already clamps, and these checks keep the index inside the 11-entry
        // table whatever the read returns. Example: a stored "7" gives index 7 and ratio 1.3195,
        // two fifths of an octave up.
        if (modulator < 0) {
            modulator = 0;
        }
        if (modulator > 10) {
            modulator = 10;
        }
        return pitchRatios[modulator];
    }

    /**
     * Only warms the cache; the result is discarded.
     */
    public static void loadVenomModulator(Context context) {
        getVenomModulator(context);
    }

    public void release(Context context) {
    }

}
