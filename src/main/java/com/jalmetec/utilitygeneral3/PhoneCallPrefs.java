package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class PhoneCallPrefs {



	// Class variables belong to a class, rather than instances of the class
	// so there is only one copy of a class variable which is shared by all instances of the class

	// The *Loaded flags tell whether the value has been loaded from preferences yet
	private static boolean lastWasIncomingLoaded;
	private static boolean lastNumberLoaded;

	private static boolean lastWasIncoming;
	private static String lastNumber = "";

	/**
	 * Same preferences file as FileLocations and RecorderPrefs.
	 */
	private static final int preferencesFileId = R.string.preffilelocal;





	// static method
	public static void setLastWasIncoming(Context context, boolean value)
	{
		Resources resources = context.getResources();
		SharedPreferences filePreferences =
				context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);

		SharedPreferences.Editor filePreferencesEditor = filePreferences.edit();
		filePreferencesEditor.putBoolean("prefphonelastwasincomingflag2", value);
		filePreferencesEditor.commit();

		lastWasIncoming = value;
		lastWasIncomingLoaded = true;
	}
	


	// static method
	public static boolean getLastWasIncoming(Context context)
	{
		boolean result;
		if (lastWasIncomingLoaded == true)
		{
			result = lastWasIncoming;
		}
		else
		{
			Resources resources = context.getResources();
			SharedPreferences filePreferences =
					context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);
			lastWasIncoming = filePreferences.getBoolean("prefphonelastwasincomingflag2", false);
			lastWasIncomingLoaded = true;

			result = lastWasIncoming;
		}

		return result;
	}



	// static method
	public static String getLastNumber(Context context)
	{
		String result;
		if (lastNumberLoaded == true)
		{
			result = lastNumber;
		}
		else
		{
			Resources resources = context.getResources();
			SharedPreferences filePreferences =
					context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);
			lastNumber = filePreferences.getString("prefphonelastnumberstring", "");
			lastNumberLoaded = true;

			result = lastNumber;
		}

		return result;
	}




	// static method
	public static void setLastNumber(Context context, String value)
	{
		Resources resources = context.getResources();
		SharedPreferences filePreferences =
				context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);

		SharedPreferences.Editor filePreferencesEditor = filePreferences.edit();
		filePreferencesEditor.putString("prefphonelastnumberstring", value);
		filePreferencesEditor.commit();

		lastNumber = value;
		lastNumberLoaded = true;
	}



}
