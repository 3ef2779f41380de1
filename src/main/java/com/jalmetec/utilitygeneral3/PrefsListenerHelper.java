package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.graphics.Point;

/** Size and redrawing of an activity's display. */
public class PrefsListenerHelper {

	/** The display's width (x) and height (y) in pixels. */
	public static Point getDisplaySize(Activity activity) {
		Point size = new Point();
		// getSize gives the area apps can use, which can leave out system bars.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	/** Redraws the activity's whole window. */
	public static void refreshDisplay(Activity activity) {
		// invalidate only schedules the redraw; drawing happens on a later frame.
		activity.getWindow().getDecorView().invalidate();
	}
}
