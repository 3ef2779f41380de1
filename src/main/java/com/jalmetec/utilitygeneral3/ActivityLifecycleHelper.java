/*
 * Static pass-through helpers: initAds hands the activity to AdInitializer, and showMainScreen,
 * showSettingsScreen and showAboutScreen call ActivityLifecycleHelper2's onActivityCreate,
 * registerActivity and unregisterActivity respectively.
 */
package com.jalmetec.utilitygeneral3;

import android.app.Activity;

public class ActivityLifecycleHelper {


    public static void initAds(Activity activity)
    {
        AdInitializer.initAds(activity);
    }




    public static void showMainScreen(Activity activity) {

        ActivityLifecycleHelper2.onActivityCreate(activity);
    }




    public static void showSettingsScreen(Activity activity) {

        ActivityLifecycleHelper2.registerActivity(activity);
    }




    public static void showAboutScreen(Activity activity) {

        ActivityLifecycleHelper2.unregisterActivity(activity);
    }

}
