/*
 * Keeps one on/off setting in the private preference file named by R.string.preffilelocal, under
 * the key "prefvoicechangerdarthvaderbreathingenabled", with a static in-memory copy. The first
 * read loads the value, defaulting to true when it is absent, and later reads return the cached
 * value. setDarthVaderBreathing writes through to the file and refreshes the cache, so the two
 * calls can come in any order.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class DarthVaderBreathingPrefs {
    private static final int prefFileId = R.string.preffilelocal;
    

    // Darth Vader breathing sound preference.
    // Default: true

    private static boolean darthVaderBreathingEnabled = true;
    /**
     * Set by either the setter or the first read, after which isDarthVaderBreathingEnabled no
     * longer opens the preference file.
     */
    private static boolean isDarthVaderBreathingLoaded = false;

    public DarthVaderBreathingPrefs(Context context) {
    }
    
    public void onBreathingSettingChanged(Context context) {
    	// intentionally empty
    }
    
    public static void setDarthVaderBreathing(Context ctx, boolean enabled) {
    	SharedPreferences sp =
    			ctx.getSharedPreferences(
    					ctx.getResources().getString(prefFileId),
    					Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();

    	editor.putBoolean("prefvoicechangerdarthvaderbreathingenabled", enabled);
    	editor.commit();
    	// Updating the cache after the commit stops later reads from returning the previous value.
    	darthVaderBreathingEnabled = enabled;
    	isDarthVaderBreathingLoaded = true;
    }

    public static boolean isDarthVaderBreathingEnabled(Context ctx) {
    	if (isDarthVaderBreathingLoaded) {
    		return darthVaderBreathingEnabled;
    	}

    	SharedPreferences sp =
    			ctx.getSharedPreferences(
    					ctx.getResources().getString(prefFileId),
    					Context.MODE_PRIVATE);

    	darthVaderBreathingEnabled = sp.getBoolean("prefvoicechangerdarthvaderbreathingenabled", true);
    	isDarthVaderBreathingLoaded = true;
    	return darthVaderBreathingEnabled;
    }

    public static void initBreathing(Context ctx) {
    	isDarthVaderBreathingEnabled(ctx);
    }
}
