/*
 * Static hooks: registerActivity passes an activity to the application's onActivityCreated and to
 * a helper obtained from its context; unregisterActivity hands it to that helper's b method.
 */
package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.content.Context;

/**
 * Activity lifecycle hooks shared by the app's activities.
 */
public class ActivityLifecycleHelper2
{
	
	public static void onActivityCreate(Activity activity)
	{
	}

    public static void registerActivity(Activity activity)
    {
        // Throws ClassCastException unless the application is a ClassNameResolver.
        ClassNameResolver app = (ClassNameResolver) activity.getApplication();
        app.onActivityCreated(activity);

        b.b.b.a.a.d.a((Context) activity).a(activity);
    }


    public static void unregisterActivity(Activity activity)
    {
        b.b.b.a.a.d.a((Context) activity).b(activity);
    }
}
