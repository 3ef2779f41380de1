/*
 * Passes the given activity to a single static call in com.appbrain.
 */
package com.jalmetec.utilitygeneral3;

import android.app.Activity;

public class AdInitializer {


    public static void initAds(Activity activity)
    {
        com.appbrain.d.a(activity);
    }



}
