package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.os.Build;

/** Where feedback e-mail goes, and the device details appended to it. */
public class FeedbackDetails {

	public static String getEmail(Context context) {
		return context.getString(R.string.email_feedback_address);
	}

	public static String getDeviceInfo(Context context) {
		// Starts with a blank line, so the details stand apart from the text the user writes above
		// them.
		return "\n\n" + context.getString(R.string.app_name) + " (" + context.getPackageName() + ")"
				+ "\nAndroid " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
				+ "\n" + Build.MANUFACTURER + " " + Build.MODEL;
	}
}
