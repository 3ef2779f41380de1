/*
 * Keeps three recent values in the shared private preferences file: a recent file name, the folder
 * it was created in, and a flag for using phone-call settings. Each getter loads its value once
 * per process into a static field and returns that field afterwards. Each setter commits to
 * preferences and then updates the field, so reads match writes made through this class. The
 * constructor, initialize and release do nothing.
 */
package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class RecorderPrefs {

	// Class variables belong to a class, rather than instances of the class
	// so there is only one copy of a class variable which is shared by all instances of the class

	// The *Loaded flags tell whether the value has been loaded from preferences yet
	private static boolean recentFileLoaded;
	private static boolean createdInFolderLoaded;
	private static boolean usePhoneCallLoaded;


	/**
	 * A getter reads these fields only after the matching Loaded flag is set; until then it reads
	 * preferences.
	 */
	private static String recentFileName = "";
	private static String createdInFolder = "";
	private static boolean usePhoneCallSettings;

	private static final int preferencesFileId = R.string.preffilelocal;



	public RecorderPrefs(Context unused) {
	}

	public void initialize(Context context) {
	}

	public void release(Context context) {
	}

	/**
	 * commit() writes synchronously before the field is updated, so a later getter returns the
	 * value without reading preferences.
	 */
	public static void setRecentFileName(Context context, String value)
	{
		Resources resources = context.getResources();
		SharedPreferences filePreferences =
				context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);

		SharedPreferences.Editor filePreferencesEditor = filePreferences.edit();
		filePreferencesEditor.putString("prefrecentfilename", value);
		filePreferencesEditor.commit();

		recentFileName = value;
		recentFileLoaded = true;
	}




	/**
	 * An unset key yields "", so a name that was never set and a cleared one look the same.
	 */
	public static String getRecentFileName(Context context)
	{
		String result;
		if (recentFileLoaded == true)
		{
			result = recentFileName;
		}
		else
		{
			Resources resources = context.getResources();
			SharedPreferences filePreferences =
					context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);
			recentFileName = filePreferences.getString("prefrecentfilename", "");
			recentFileLoaded = true;

			result = recentFileName;
		}

		return result;
	}




	public static String getCreatedInFolder(Context context)
	{
		String result;
		if (createdInFolderLoaded == true)
		{
			result = createdInFolder;
		}
		else
		{
			Resources resources = context.getResources();
			SharedPreferences filePreferences =
					context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);
			createdInFolder = filePreferences.getString("prefrecentcreatedinfolder", "");
			createdInFolderLoaded = true;

			result = createdInFolder;
		}

		return result;
	}




	public static boolean getUsePhoneCallSettings(Context context)
	{
		boolean result;
		if (usePhoneCallLoaded == true)
		{
			result = usePhoneCallSettings;
		}
		else
		{
			Resources resources = context.getResources();
			SharedPreferences filePreferences =
					context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);
			usePhoneCallSettings = filePreferences.getBoolean("prefrecentusephonecallsettings", false);
			usePhoneCallLoaded = true;

			result = usePhoneCallSettings;
		}

		return result;
	}



	/**
	 * Calls the getter only to make sure the field is loaded, then tests the field; null, which
	 * setRecentFileName(null) can store, and "" both count as empty.
	 */
	public static boolean isRecentFileEmpty(Context context)
	{
		getRecentFileName(context);
		boolean result = (recentFileName == null || recentFileName.equals(""));

		return result;
	}



	/**
	 * Loads all three caches in one call, so later getters return without reading preferences.
	 */
	public static void loadRecentSettings(Context context)
	{
		getRecentFileName(context);
		getCreatedInFolder(context);
		getUsePhoneCallSettings(context);
	}


	/**
	 * Writes the same values the getters fall back to, so afterwards isRecentFileEmpty is true and
	 * the flag reads false; each value gets its own commit.
	 */
	public static void clearRecentSettings(Context context)
	{
		setRecentFileName(context, "");
		setCreatedInFolder(context, "");
		setUsePhoneCallSettings(context, false);
	}



	/**
	 * Same write-through pattern; the key must match the one getUsePhoneCallSettings reads.
	 */
	public static void setUsePhoneCallSettings(Context context, boolean value)
	{
		Resources resources = context.getResources();
		SharedPreferences filePreferences =
				context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);

		SharedPreferences.Editor filePreferencesEditor = filePreferences.edit();
		filePreferencesEditor.putBoolean("prefrecentusephonecallsettings", value);
		filePreferencesEditor.commit();

		usePhoneCallSettings = value;
		usePhoneCallLoaded = true;
	}



	/**
	 * Same write-through pattern; the key must match the one getCreatedInFolder reads.
	 */
	public static void setCreatedInFolder(Context context, String value)
	{
		Resources resources = context.getResources();
		SharedPreferences filePreferences =
				context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);

		SharedPreferences.Editor filePreferencesEditor = filePreferences.edit();
		filePreferencesEditor.putString("prefrecentcreatedinfolder", value);
		filePreferencesEditor.commit();

		createdInFolder = value;
		createdInFolderLoaded = true;
	}



}
