package com.jalmetec.utilitygeneral3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ResourceIds {

	/**
	 * Opens the url in the browser (or the app that handles it).
	 * @return false if no app can open it
	 */
	public static boolean openUrl(Context context, String url) {
		try {
			// With no app for the url's scheme, startActivity throws, and the result is false.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
