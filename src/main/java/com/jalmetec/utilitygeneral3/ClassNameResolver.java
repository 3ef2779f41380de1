package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The application base: it hears each activity that registers itself and tells a class which app
 * variant it runs in (the index of the store key and of the settings group).
 */
public class ClassNameResolver extends Application {

    /**
     * Does nothing here; an activity that registers itself only reaches subclasses that override
     * this.
     */
    public void onActivityCreated(Activity activity) {
    }

    /** The variant of the running app; subclasses that know their variant override it. */
    public int getRecorderType() {
        return 0;
    }

    public static int resolve(String className, Context context) {
        // The application must be this class or a subclass, or the cast throws. className does not
        // change the result.
        return ((ClassNameResolver) context.getApplicationContext()).getRecorderType();
    }
}
