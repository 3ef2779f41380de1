/*
 * Resolves and stores the folders used for three kinds of recordings (plain recordings, cloud,
 * phone calls) and creates the location for a new recording file. Each type has an enabled flag
 * and a custom path kept in one private SharedPreferences file, mirrored in static fields that are
 * loaded on first read and updated by every setter. getFolder returns the custom path when it is
 * enabled and non-empty, else a default: the recordings default sits on external storage, while
 * the cloud and phone-call defaults are subfolders of whatever the recordings folder resolves to.
 * A picker flow, startFolderPicker and then onFolderPicked with the activity result, saves a
 * chosen directory as the custom folder.
 */
package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLocations {

	// Class variables belong to a class, rather than instances of the class
	// so there is only one copy of a class variable which is shared by all instances of the class

	public enum FolderType
	{
		/**
		 * Any value other than CLOUD_FOLDER or PHONECALL_FOLDER falls into the recordings branch
		 * of every if/else chain below.
		 */
		RECORDINGS_FOLDER, CLOUD_FOLDER, PHONECALL_FOLDER
	}
	
	
	
	
	// The *Cached flags tell whether the value has been loaded from preferences yet
	private static boolean recordingsEnabledCached;
	/**
	 * Each value field is only meaningful once its matching Cached flag is true; all of them are
	 * static, so every caller in the process shares them.
	 */
	private static boolean recordingsFolderCached;
	private static        boolean recordingsEnabled;
	private static        String recordingsFolder = "";
	
	private static boolean cloudEnabledCached;
	private static boolean cloudFolderCached;
	private static        boolean cloudEnabled;
	private static        String cloudFolder = "";

	private static boolean phoneCallEnabledCached;
	private static boolean phoneCallFolderCached;
	private static        boolean phoneCallEnabled;
	private static        String phoneCallFolder = "";
	
	
	
	
	// Set once the default recordings folder has been created
	private static boolean recordingsFolderChecked;




	/**
	 * The same preferences file resource is used by PhoneCallPrefs and RecorderPrefs, so keys must
	 * not collide across these classes.
	 */
	private static final int preferencesFileId = R.string.preffilelocal;





	/**
	 * The constructor, initialize and release hold no state; everything in this class is static.
	 */
	public FileLocations(Context unused) {
	}

	public void initialize(Context context) {
	}

	public void release(Context context) {
	}




	/**
	 * commit() saves synchronously, then the cache is set so later isFolderEnabled calls skip the
	 * preferences read.
	 */
	public static void setFolderEnabled(Context context, boolean value, FolderType folderType)
	{
		Resources resources = context.getResources();
		SharedPreferences filePreferences =
				context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);

		SharedPreferences.Editor filePreferencesEditor = filePreferences.edit();

		String key = getFolderEnabledKey(folderType);
		filePreferencesEditor.putBoolean(key, value);
		filePreferencesEditor.commit();
		
		if (folderType == FolderType.CLOUD_FOLDER)
		{
			cloudEnabled = value;
			cloudEnabledCached = true;
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			phoneCallEnabled = value;
			phoneCallEnabledCached = true;
		}
		else
		{
			recordingsEnabled = value;
			recordingsEnabledCached = true;
		}
	}



	/**
	 * Returns the cached path once loaded, else reads it with "" as the default for an unset key
	 * and caches it; an empty string means no custom folder.
	 */
	public static String getCustomFolder(Context context, FolderType folderType)
	{
		if (folderType == FolderType.CLOUD_FOLDER)
		{
			if (cloudFolderCached == true)
			{
				return cloudFolder;
			}
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			if (phoneCallFolderCached == true)
			{
				return phoneCallFolder;
			}
		}
		else
		{
			if (recordingsFolderCached == true)
			{
				return recordingsFolder;
			}
		}
		
		Resources resources = context.getResources();
		SharedPreferences filePreferences =
				context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);
		String key = getFolderStringKey(folderType);
		String result = filePreferences.getString(key, "");

		if (folderType == FolderType.CLOUD_FOLDER)
		{
			cloudFolder = result;
			cloudFolderCached = true;
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			phoneCallFolder = result;
			phoneCallFolderCached = true;
		}
		else
		{
			recordingsFolder = result;
			recordingsFolderCached = true;
		}

		return result;
	}
	



	/**
	 * These keys must stay unchanged, or paths saved earlier are no longer found.
	 */
	private static String getFolderStringKey(FolderType folderType)
	{
		if (folderType == FolderType.CLOUD_FOLDER)
		{
			return "prefcustomcloudfolderstring";
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			return "prefcustomphonecallfolderstring";
		}
		else
		{
			return "prefcustomfolderstring";
		}
	}




	private static String getFolderEnabledKey(FolderType folderType)
	{
		if (folderType == FolderType.CLOUD_FOLDER)
		{
			return "prefcustomcloudfolderenabled";
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			return "prefcustomphonecallfolderenabled";
		}
		else
		{
			return "prefcustomfolderenabled";
		}
	}



	/**
	 * The cloud and phone-call names are fixed; the recordings name comes from StringIdLookup.
	 */
	private static String getFolderName(Context context, FolderType folderType)
	{
		if (folderType == FolderType.CLOUD_FOLDER)
		{
			return "Cloud";
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			return "Call";
		}
		else
		{
			return StringIdLookup.getDefaultFolderName(context);
		}
	}



	/**
	 * Example: with recordings enabled and custom path "/sdcard/Rec", the phone-call default is
	 * "/sdcard/Rec/Call"; with recordings not enabled it becomes the external storage path, then
	 * "/", the default name, and "/Call".
	 */
	public static String getDefaultFolderPath(Context context, FolderType folderType)
	{
		String result;
		if (folderType == FolderType.CLOUD_FOLDER || folderType == FolderType.PHONECALL_FOLDER)
		{
			// Resolves the recordings folder through getFolder; that call never comes back here,
			// because the recordings branch uses external storage directly.
			result = FileLocations.getFolder(context, FolderType.RECORDINGS_FOLDER) +
					File.separator + getFolderName(context, folderType);
		}
		else
		{
			result = ExternalStorage.getExternalStoragePath() + File.separator + getFolderName(context, folderType);
		}

		return result;
	}



	/**
	 * Same load-once pattern as getCustomFolder; an unset key reads as false, so default folders
	 * are used until a custom one is enabled.
	 */
	public static boolean isFolderEnabled(Context context, FolderType folderType)
	{
		if (folderType == FolderType.CLOUD_FOLDER)
		{
			if (cloudEnabledCached == true)
			{
				return cloudEnabled;
			}
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			if (phoneCallEnabledCached == true)
			{
				return phoneCallEnabled;
			}
		}
		else
		{
			if (recordingsEnabledCached == true)
			{
				return recordingsEnabled;
			}
		}
		
		Resources resources = context.getResources();
		SharedPreferences filePreferences =
				context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);

		String key = getFolderEnabledKey(folderType);
		boolean result = filePreferences.getBoolean(key, false);

		if (folderType == FolderType.CLOUD_FOLDER)
		{
			cloudEnabled = result;
			cloudEnabledCached = true;
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			phoneCallEnabled = result;
			phoneCallEnabledCached = true;
		}
		else
		{
			recordingsEnabled = result;
			recordingsEnabledCached = true;
		}

		return result;
	}
	
	
	
	// Decide to have custom folder or not and get it
	// If all fails, or value is empty, then get default folder
	public static String getFolder(Context context, FolderType folderType)
	{
		String result = null;
		if (isFolderEnabled(context, folderType) == true)
		{
			String customFolder = getCustomFolder(context, folderType);
			// A null or empty custom path leaves result null, so the default is used; for example,
			// enabled with "" stored yields getDefaultFolderPath.
			if (customFolder == null || ! customFolder.equals(""))
			{
				result = customFolder;
			}
		}
		
		if (result == null)
		{
			result = getDefaultFolderPath(context, folderType);
		}
		
		return result;
	}



	/**
	 * Stores the path without checking it and leaves the enabled flag alone; applySelectedFolder
	 * sets both.
	 */
	public static void setCustomFolder(Context context, String value, FolderType folderType)
	{
		Resources resources = context.getResources();
		SharedPreferences filePreferences =
				context.getSharedPreferences(resources.getString(preferencesFileId), Context.MODE_PRIVATE);

		SharedPreferences.Editor filePreferencesEditor = filePreferences.edit();

		String key = getFolderStringKey(folderType);
		filePreferencesEditor.putString(key, value);
		filePreferencesEditor.commit();
		
		if (folderType == FolderType.CLOUD_FOLDER)
		{
			cloudFolder = value;
			cloudFolderCached = true;
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			phoneCallFolder = value;
			phoneCallFolderCached = true;
		}
		else
		{
			recordingsFolder = value;
			recordingsFolderCached = true;
		}
	}




	private static String getResetMessage(FolderType folderType)
	{
		if (folderType == FolderType.CLOUD_FOLDER)
		{
			return "Cloud Folder has been reset to Default folder";
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			return "Phone Call Folder has been reset to Default folder";
		}
		else
		{
			return "Recordings Folder has been reset to Default folder";
		}
	}
	
	
	
	// Creates the default folder of the given type
	public static boolean ensureFolder(Context context, FolderType folderType)
	{
		boolean result = true;
		// Without mounted external storage, a toast shows the not-mounted message and false is
		// returned before any folder work.
		if (ExternalStorage.isExternalStorageMounted() == false)
		{
			CharSequence sdnotmountedmessage = context.getText(FileManagerLauncher.NOT_MOUNTED_MESSAGE_ID);
			Toast.makeText(context, sdnotmountedmessage.toString(), Toast.LENGTH_LONG).show();
			return false;
		}
		else
		{	
			// Only the default path is created, never a custom folder, and the makeDirs result
			// becomes the return value.
			String folder = getDefaultFolderPath(context, folderType);
			result = FileUtils.makeDirs(folder);
		}

		// Set after the creation attempt for the recordings type, whatever makeDirs returned.
		if (folderType == FolderType.RECORDINGS_FOLDER)
		{
			recordingsFolderChecked = true;
		}
		
		return result;
	}
	
	

	
	
	private static String getRecoverErrorMessage(FolderType folderType)
	{
		if (folderType == FolderType.CLOUD_FOLDER)
		{
			return "Could not recover earlier Custom Cloud Folder";
		}
		else if (folderType == FolderType.PHONECALL_FOLDER)
		{
			return "Could not recover earlier Custom Phone Call Folder";
		}
		else
		{
			return "Could not recover earlier Custom Recordings Folder";
		}
	}





	/**
	 * Only turns the custom flag off; the stored custom path stays, so getFolder uses the default
	 * until the flag is enabled again. The toast appears after 1000 ms, and the method always
	 * returns true.
	 */
	public static boolean resetFolder(Activity activity, FolderType folderType)
	{
		setFolderEnabled(activity, false, folderType);
		ToastHelper.showDelayedToast(activity, getResetMessage(folderType), Toast.LENGTH_LONG, 1000);

		return true;
	}


	
	/**
	 * Opens the picker at the external storage root when no custom folder is enabled, or at the
	 * saved custom folder when one is. It returns false after a toast when storage is unmounted or
	 * the enabled custom path is empty, and also when FileManagerLauncher.startFilePicker reports
	 * failure.
	 */
	public static boolean startFolderPicker(Activity activity, int myRequestCode, int editedRequestCode, FolderType folderType)
	{
		String startFolder = null;

		if (isFolderEnabled(activity, folderType) == false)
		{
			if (ExternalStorage.isExternalStorageMounted() == false)
			{
				CharSequence sdnotmountedmessage = activity.getText(FileManagerLauncher.NOT_MOUNTED_MESSAGE_ID);
				Toast.makeText(activity, sdnotmountedmessage.toString(), Toast.LENGTH_LONG).show();
				return false;
			}
			
			startFolder = ExternalStorage.getExternalStoragePath();
		}
		else
		{
			startFolder = getCustomFolder(activity, folderType);
			if (startFolder != null && startFolder.equals(""))
			{
				startFolder = null;
			}
			
			if (startFolder == null)
			{
				Toast.makeText(activity, getRecoverErrorMessage(folderType), Toast.LENGTH_LONG).show();
				return false;
			}
		}

		if (startFolder == null)
		{
			return false;
		}

		if (FileManagerLauncher.startFilePicker(activity, startFolder, myRequestCode, false, editedRequestCode) == false)
		{
			return false;
		}

		return true;
	}




	/**
	 * A null folder returns false silently and a non-directory shows a toast; a directory becomes
	 * the enabled custom folder for the type, saved before the confirmation toast.
	 */
	private static boolean applySelectedFolder(Activity activity, String folder, FolderType folderType)
	{
		boolean result = false;

		if (folder == null)
		{
			;
		}
		else if (FileUtils.isDirectory2(folder) == false)
		{
			String message =
					"You selected a file.\n" +
					"\n" +
					"Please select a Folder instead.";
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
		else
		{
			setFolderEnabled(activity, true, folderType);
			setCustomFolder(activity, folder, folderType);

			result = true;
			String message =
					"You selected a folder:\n" +
					"\n" +
					folder;
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}

		return result;
	}



	/**
	 * Only RESULT_OK with non-null data and a non-null URI goes on; the URI's path part is used
	 * directly as the folder path.
	 */
	public static void onFolderPicked(Activity activity,
									  int requestCode, int resultCode, Intent data, FolderType folderType)
	{
		if (resultCode != Activity.RESULT_OK)
		{
			;
		}
		else if (data == null)
		{
			;
		}
		else
		{
			Uri uri = data.getData();
			if (uri != null)
			{
				String folder = uri.getPath();

				applySelectedFolder(activity, folder, folderType);
			}
		}
	}



	// Creates the folder for the recording and returns the file description
	// For a phone call:
	//    - creates a sub-folder named by the last number
	//    - adds -in or -out to the filename
	private static RecordingFile createRecordingFile(Context context, String fileNameBody, String savePath,
	                                                 boolean fileInFolderPerDate, boolean isPhoneCall)
	{
		String outputFileName;
		Date currentDate = new Date();
		// Locale.US keeps the date and time text the same whatever the device locale is.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH_mm_ss", Locale.US);
		String date = dateFormat.format(currentDate);
		String time = timeFormat.format(currentDate);

		outputFileName = fileNameBody + date + "-" + time;
		
		String fileSavePath;
		if (isPhoneCall == true)
		{
			// The last number and call direction come from PhoneCallPrefs, so they must be stored
			// for the current call before this runs.
			boolean isIncoming = PhoneCallPrefs.getLastWasIncoming(context);
			String lastNumber = PhoneCallPrefs.getLastNumber(context);

			// Create phone call specific sub-folder
			fileSavePath = savePath + File.separator + lastNumber;

			if (isIncoming == true)
			{
				outputFileName += "-in";
			}
			else
			{
				outputFileName += "-out";
			}
		}
		else
		{
			fileSavePath = savePath;
		}
		
		// The date folder nests below the number folder: an outgoing call with savePath "R" goes
		// in R/<last number>/<date>, named <date>-<time>-out.
		if (fileInFolderPerDate == true)
		{
			fileSavePath = fileSavePath + File.separator + date;
		}
		
		// mkdirs creates any missing parent folders and leaves an existing folder as it is.
		new File(fileSavePath).mkdirs();

		RecordingFile recordingFile = new RecordingFile(fileSavePath, outputFileName, isPhoneCall);

		return recordingFile;
	}
	
	
	
	
	/**
	 * Picks the phone-call or recordings folder through getFolder, then passes an empty name
	 * prefix, so file names start with the date.
	 */
	public static RecordingFile createNewRecording(Context context, boolean fileInFolderPerDate, boolean isPhoneCall)
	{
		// Default recordings folder is decided based whether or not phone call
		String folder;
		if (isPhoneCall == true)
		{
			folder = FileLocations.getFolder(context, FileLocations.FolderType.PHONECALL_FOLDER);
		}
		else
		{
			folder = FileLocations.getFolder(context, FileLocations.FolderType.RECORDINGS_FOLDER);
		}
		
		RecordingFile result = createRecordingFile(context, "", folder, fileInFolderPerDate, isPhoneCall);
		return result;
	}


}
