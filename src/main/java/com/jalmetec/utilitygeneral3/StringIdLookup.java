package com.jalmetec.utilitygeneral3;

import android.content.Context;

/**
 * Looks up the app's own strings that other classes of this package need by meaning.
 */
public class StringIdLookup {

	/**
	 * The name of the recordings folder under external storage, unless a custom folder is chosen.
	 */
	public static String getDefaultFolderName(Context context) {
		// Read from resources on each call, so it can vary with the device locale.
		return context.getString(R.string.default_folder_name);
	}
}
