package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Rating the app in the Play Store. Once the user has rated the app or answered the rate prompt,
 * the answer is kept in the local preferences file and the app stops asking.
 */
public class AppRater {

	/**
	 * The stored answer is read on first use and then cached; this tells whether it has been read.
	 */
	private static boolean answerLoaded = false;
	private static boolean answered = false;

	private static final int preferencesFileId = R.string.preffilelocal;
	private static final String answeredKey = "prefrateanswered";

	/** Loads the stored answer. */
	public static void init(Context context) {
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences(context.getString(preferencesFileId), 0);
		// A prompt never asked or never answered reads as false.
		answered = prefs.getBoolean(answeredKey, false);
		answerLoaded = true;
	}

	public static boolean isRated(Context context) {
		if (!answerLoaded) {
			init(context);
		}
		return answered;
	}

	public static void markPromptAnswered(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(preferencesFileId), 0);
		// commit writes synchronously, so the answer is stored before the store page opens.
		prefs.edit().putBoolean(answeredKey, true).commit();
		answered = true;
		answerLoaded = true;
	}

	/** Opens this app's Play Store page; with markAnswered the app does not ask to be rated again. */
	public static void rateApp(Activity activity, boolean markAnswered) {
		// Marked before the store page opens.
		if (markAnswered) {
			markPromptAnswered(activity);
		}
		PlayStoreHelper.openPlayStoreForApp(activity);
	}
}
