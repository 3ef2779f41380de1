/*
 * Keeps an index from 0 to 10 in the shared preferences file as a string and caches it in static
 * fields after the first read or any write. It maps that index to a gain through a fixed table.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class BorgModulatorPrefs {

    /**
     * Gains rise from 0.5 at index 0 through 1.0 at index 5 to 2.0 at index 10, each step
     * multiplying by about 1.149.
     */
    private static float[] borgGainTable = {
            0.5F, 0.57434916F, 0.659754F, 0.7578583F,
            0.8705506F, 1.0F,
            1.1486983F, 1.319508F, 1.5157166F, 1.7411011F, 2.0F
    } ;

    private static final int prefFileId = R.string.preffilelocal;

    private static int borgModulator=10;
    private static boolean loaded = false;

    public BorgModulatorPrefs(Context context)
    {
    }

    public void setup(Context appcontext){
    }

    /**
     * Clamps before storing, so 15 saves 10 and -3 saves 0; commit writes synchronously, then the
     * cache is set so later gets skip the file.
     */
    public static void setBorgModulator(Context appcontext, int ix)
    {
        if(ix>10)ix=10;
        if(ix<0)ix=0;
        SharedPreferences sharedpref = appcontext.getSharedPreferences(appcontext.getResources().getString(prefFileId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpref.edit();
        editor.putString("prefvoicechangerborgmodulator", String.valueOf(ix));
        editor.commit();

        borgModulator=ix;
        loaded=true;
    }

    public static int getBorgModulator(Context appcontext)
    {
            if(loaded) return borgModulator;

            SharedPreferences sharedpref = appcontext.getSharedPreferences(appcontext.getResources().getString(prefFileId), Context.MODE_PRIVATE);

        // A missing, unparsable or out-of-range stored value yields index 10, which is a gain of
        // 2.0.
        int min=0;
        int max=10;
        int def=10;

        borgModulator =PrefsReader.getIntInRange(sharedpref,"prefvoicechangerborgmodulator", def, min, max);
        loaded=true;
        return borgModulator;
    }

    public static float  getBorgGain(Context appcontext)
    {
            int idx= getBorgModulator(appcontext);
            if(idx<0)idx=0;
            if(idx>10)idx=10;
        return borgGainTable[idx];
    }

    public static void preload(Context appcontext){
        getBorgModulator(appcontext);
    }
}
