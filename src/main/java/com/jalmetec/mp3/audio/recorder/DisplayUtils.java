package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;

/** A toast is shown only for an activity that is still on screen. */
class DisplayUtils {

	/**
	 * False once finish() has been called for the activity.
	 */
	static boolean canShowToast(Activity activity) {
		return !activity.isFinishing();
	}
}
