/*
 * Keeps three equalizer band levels, each an integer from 0 to 10, stored in the app's local
 * preference file and cached in static arrays shared by all instances. Levels map to gains through
 * a table where 5 is unity, each step up multiplies by 1.25, each step down multiplies by 0.8, and
 * 0 means silence. loadBand reads a band once and serves the cache afterwards. saveBand writes the
 * preference and the cache together, so later reads see the new value without touching
 * preferences.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

//========================================================================================================================================================================
//
public class EqualizerBands
{ 
    private static final int preferenceFileResId = R.string.preffilelocal;

    private static boolean[] bandLoaded = new boolean[3];
    private static int[] bandValues = new int[3];
    private static float[] gainTable;

    /**
     * initBands runs before the table is built, marking every band unloaded at level 5.
     */
    static
    {
        initBands(); 
        // Example: level 7 gives 1.25² = 1.5625, and level 3 gives 0.8² = 0.64.
        gainTable = new float[]
        {
			0.0F,
			0.4096F,
			0.512F,
			0.64F,
			0.8F,
			1.0F,
			1.25F,
			1.5625F,
			1.953125F,
			2.4414062F,
			3.0517578F
        };      
    }

    /**
     * Instances hold no state; everything lives in the static fields.
     */
    public EqualizerBands(Context context) { }

    public void release(Context context)
    {
    }

    private static void initBands()
    {
        for (int i = 0; i < 3; i++)
        {
            bandLoaded[i] = false;
            bandValues[i] = 5;
        }
    }

    public static void loadAllBands(Context context)
    {
        for( int i = 0; i < 3; i++ )
            loadBand( context, i );
    }

    /**
     * loadBand asks for a value in 0..10, and this clamp keeps the table index valid either way.
     */
    public static float getBandGain(Context context, int band)
    {       
        int realIndex = loadBand( context, band );
        if( realIndex < 0 )
            realIndex = 0;
        if( realIndex > 10 )
            realIndex = 10;

        return gainTable[realIndex];
    }


    /**
     * Out-of-range band indexes are clamped, not rejected: -1 reads band 0 and 7 reads band 2.
     */
    public static int loadBand( Context context, int band )
    {
        if( band < 0 )
            band = 0;
        if( band >= 3 )
            band = 2;

        if (bandLoaded[band])
            return bandValues[band];

		SharedPreferences sharedPreferences = context.getSharedPreferences( context.getResources().getString( preferenceFileResId ), Context.MODE_PRIVATE );

        // The key is the prefix plus the band number, for example "prefeffectsequalizerband1",
        // with a default of 5 and a range of 0 to 10.
        int val = PrefsReader.getIntInRange( sharedPreferences, "prefeffectsequalizerband" + String.valueOf( band ), 5, 0, 10 );	

        bandValues[band] = val;
        bandLoaded[band] = true;

        return val;
    }

    public static void saveBand( Context context, int band, int val )
    {
        if( band < 0 )
            band = 0;
        if( band >= 3 )
            band = 2;

        if( val > 10 )
            val = 10;
        if( val < 0 )
            val = 0;

        SharedPreferences sharedPreferences = context.getSharedPreferences( context.getResources().getString( preferenceFileResId ), Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a string; commit() writes synchronously before the cache is updated.
        editor.putString("prefeffectsequalizerband" + String.valueOf(band), String.valueOf(val) );
        editor.commit();

        bandValues[band] = val;
        bandLoaded[band] = true;
    }
}
