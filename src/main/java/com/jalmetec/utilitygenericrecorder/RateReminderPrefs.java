package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/** The "don't show again" answer to the reminder to rate, kept in the local preferences file. */
public class RateReminderPrefs {

    private final static int prefFileNameRes = R.string.preffilelocal;

    public static void setDontShowAgain(Context context, boolean dontShowAgain) {
        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(prefFileNameRes), 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("prefratereminderdontshowagain", dontShowAgain);
        // commit() writes the answer before returning.
        editor.commit();
    }
}
