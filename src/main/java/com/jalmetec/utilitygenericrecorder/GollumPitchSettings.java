/*
 * Holds one voice pitch level, from 0 to 10 with a default of 8, read once from the local
 * preference file and cached in static fields. getGollumPitchRatio maps the level to a ratio in
 * which each step is a factor of 2^(1/5): level 5 is 1.0, level 0 is 0.5 and level 10 is 2.0.
 * setGollumPitch clamps the value, then saves it and updates the cache together.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

//========================================================================================================================================================================
//
public class GollumPitchSettings
{
	private static boolean pitchLoaded = false;
	private static int gollumPitch = 8;
    private static final int preferenceFileResId = R.string.preffilelocal;

    /**
     * The default level 8 maps to 2^(3/5), about 1.5157.
     */
    private static float[] pitchTable = new float[]{
			0.5F,
			0.57434916F,
			0.659754F,
			0.7578583F,
			0.8705506F,
			1.0F,
			1.1486983F,
			1.319508F,
			1.5157166F,
			1.7411011F,
			2.0F
    };

    public GollumPitchSettings(Context context) { }

    /**
     * Clamped again so the table index stays within 0..10.
     */
    public static float getGollumPitchRatio(Context context)
    {
        int venomPitch = getGollumPitch( context );
        if( venomPitch < 0 )
            venomPitch = 0;
        if( venomPitch > 10 )
            venomPitch = 10;

        return pitchTable[venomPitch];
    }

    public static int getGollumPitch(Context context)
    {
        if (pitchLoaded)
            return gollumPitch;

		SharedPreferences sharedPreferences = context.getSharedPreferences( context.getResources().getString( preferenceFileResId ), Context.MODE_PRIVATE );
        // Read with a default of 8 and a range of 0 to 10, then cached so later calls skip
        // preferences.
        int val = PrefsReader.getIntInRange( sharedPreferences, "prefvoicechangergollumpitch", 8, 0, 10 );
        gollumPitch = val;
        pitchLoaded = true;
        return val;
    }

    public static void setGollumPitch(Context context, int val)
    {
        if( val > 10 )
            val = 10;
        if( val < 0 )
            val = 0;

        SharedPreferences sharedPreferences = context.getSharedPreferences( context.getResources().getString( preferenceFileResId ), Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saved as a string; the cache is set after commit, so later reads skip preferences.
        editor.putString("prefvoicechangergollumpitch", String.valueOf(val) );
        editor.commit();

        gollumPitch = val;
        pitchLoaded = true;
    }

    public void release(Context context)
    {
    }

    /**
     * Fills the cache so later ratio lookups do not read preferences.
     */
    public static void loadGollumPitch( Context context )
    {
        getGollumPitch( context );
    }
}
