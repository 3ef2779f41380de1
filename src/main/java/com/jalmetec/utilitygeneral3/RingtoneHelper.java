package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Copies sounds into the public ringtone, notification or alarm folders, registers them with
 * MediaStore and sets them as the system default.
 */
public class RingtoneHelper {

    /**
     * Gives the DIRECTORY path of where the sounds should be put that is
     * recognized on Android devices for this notification type.
     *
     * @param ringtoneType
     * @return
     */
    public static String getDirectory(RingtoneType ringtoneType) {

        String fulldir;

        // Any type other than RINGTONES or NOTIFICATIONS, ALARMS included, resolves to the alarms
        // folder.
        if (ringtoneType == RingtoneType.RINGTONES) {
            fulldir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
        } else if (ringtoneType == RingtoneType.NOTIFICATIONS) {
            fulldir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath();
        } else {
            //Alarm
            fulldir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath();
        }


        //create the parent directory
        File file = new File(fulldir);
        String parent = file.getParent();

        // mkdirs is called on the parent, not on fulldir itself, so the ringtone folder may still
        // not exist when the copy starts.
        if (parent != null) new File(parent).mkdirs();

        return fulldir;
    }


    /*****************************************************************
     *
     * HANDLE THE RESULT CALLBACKS
     *
     *****************************************************************/

    /**
     * Sets the picked sound as the default notification sound
     *
     * @param context
     * @param resultCode
     * @param data
     */
    public static void onNotificationPicked(Activity context, int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a missing result intent leaves the current default unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            // The picker can return a null URI, for example when Silent is chosen, and that is
            // skipped rather than set.
            if (uri != null) {
                try {

                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                } catch (SecurityException e1) {
                    Toast.makeText(context, "Could not set Ringtone/Notification/Alarm sound.\n" +
                            "\n" +
                            "Make sure you have granted Ringtone run-time permissions.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sets the picked sound as the default ringtone
     *
     * @param context
     * @param resultCode
     * @param data
     */
    public static void onRingtonePicked(Activity context, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                } catch (SecurityException e1) {
                    Toast.makeText(context, "Could not set Ringtone/Notification/Alarm sound.\n" +
                            "\n" +
                            "Make sure you have granted Ringtone run-time permissions.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Get a file path's extension without the '.'
     */
    private static String getFileExtension(String filename) {
        String ext = "";

        // Null or empty input gives "". A name with no dot also gives "", and "a.b.mp3" gives
        // "mp3".
        if ((filename != null) && (!filename.equals(""))) {
            int idx = filename.lastIndexOf(".");
            if (idx != -1) {
                ext = filename.substring(idx + 1);
            }
        }

        return ext;
    }

    /**
     * Copy the fullsourcePath file to the target notification or ringtone folder
     * Register it also to be the actual default Notification or Ringtone
     *
     * @param activity
     * @param fullsourcePath
     * @param ringtoneType    RINGTONE, NOTIFICATION, ALARM
     */
    public static void installRingtone(Context activity, RingtoneType ringtoneType,
            String fullsourcePath, String filename) {

        int ringtoneManagerType;
        boolean bShowCopyMessages = true;

        String artistName = getArtistName();

        // Boxed Booleans pick the ContentValues.put(String, Boolean) overload.
        Boolean trueValue = true;
        Boolean falseValue = false;

        String root = getDirectory(ringtoneType);
        String fulltarget = root + File.separator + filename;

        //copy at most 1 MB; 0 = error, 2 = copied but truncated
        int result = FileCopier.copy(null, fullsourcePath, fulltarget, 1024 * 1024); //max 1 MEGA byte

        if (result == 2) { //copied OK, however file truncated

            Log.d("UtilityFileRingTone", "Successfully copied: \n" + fullsourcePath +
                    "\nto:\n" + fulltarget + "\n\n" + "File truncated to 1 MB size");
            if (bShowCopyMessages) {
                Toast.makeText(activity, "Successfully copied 1 megabytes from: \n" + fullsourcePath +
                        "\nto:\n" + fulltarget + "\n\n" + "File truncated to 1 MB size", Toast.LENGTH_LONG).show();
            }

        } else if (result == 0) {  //error processing
            Log.d("UtilityFileRingTone", "Error in copying");
            String message = activity.getText(R.string.primary_usermsg_savefile_errorcopying).toString();
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            // Only the error result stops here; a truncated file is still registered and set as
            // the default.
            return;
        } else {  //copied entire file
            Log.d("UtilityFileRingTone",
                    "Successfully copied: \n" + fullsourcePath + "\nto:\n" + fulltarget);
            if (bShowCopyMessages) {
                Toast.makeText(activity, "Successfully copied: \n" + fullsourcePath +
                        "\nto:\n" + fulltarget, Toast.LENGTH_LONG).show();
            }
        }


        // Asks the media scanner to index the file in addition to the direct insert made below.
        MediaIndexer.addToIndex(activity, fulltarget);

        File fout = new File(fulltarget);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, fout.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, filename);
        // The MIME type comes from the name's extension, so "song.mp3" gives "audio/mp3". A name
        // with no dot gives "audio/".
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + getFileExtension(filename));
        values.put(MediaStore.Audio.Media.ARTIST, artistName);

        if (ringtoneType == RingtoneType.RINGTONES) {
            ringtoneManagerType = RingtoneManager.TYPE_RINGTONE;
            values.put(MediaStore.Audio.Media.IS_RINGTONE, trueValue);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, falseValue);
            // Exactly one IS_* flag is true for each type, so the sound shows up only in that
            // system picker.
            values.put(MediaStore.Audio.Media.IS_ALARM, falseValue);
            values.put(MediaStore.Audio.Media.IS_MUSIC, falseValue);

        } else if (ringtoneType == RingtoneType.NOTIFICATIONS) {
            ringtoneManagerType = RingtoneManager.TYPE_NOTIFICATION;
            values.put(MediaStore.Audio.Media.IS_RINGTONE, falseValue);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, trueValue);
            values.put(MediaStore.Audio.Media.IS_ALARM, falseValue);
            values.put(MediaStore.Audio.Media.IS_MUSIC, falseValue);

        } else {
            //RingtoneManager.TYPE_ALARM
            ringtoneManagerType = RingtoneManager.TYPE_ALARM;
            values.put(MediaStore.Audio.Media.IS_RINGTONE, falseValue);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, falseValue);
            values.put(MediaStore.Audio.Media.IS_ALARM, trueValue);
            values.put(MediaStore.Audio.Media.IS_MUSIC, falseValue);

        }


        // Picks the internal or external audio table based on the path.
        Uri mediaTableStandardContentUri = MediaStore.Audio.Media.getContentUriForPath(fout.getAbsolutePath());

        //remove any old entry for this file before inserting the new one
        activity.getContentResolver().delete(mediaTableStandardContentUri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{fout.getAbsolutePath()});


        // newUri is null if the insert fails; then the default sound is left as it was.
        Uri newUri = activity.getContentResolver().insert(mediaTableStandardContentUri, values);
        if (newUri == null) {
            Toast.makeText(activity, "Could not set Ringtone/Notification/Alarm sound.", Toast.LENGTH_LONG).show();
            return;
        }


        //set this new entity as the default Notification sound (or Ringtone, etc)
        try {

            RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneManagerType, newUri);

        } catch (SecurityException e1) {
            String message = "Could not set Ringtone/Notification/Alarm sound.\n" +
                    "\n" +
                    "Make sure you have granted Ringtone run-time permissions.";
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }

        String message;
        if (ringtoneType == RingtoneType.RINGTONES) {
            message = activity.getText(
                    R.string.primary_usermsg_ringtonetypestring_beensetas_ringtone).toString();
        } else if (ringtoneType == RingtoneType.NOTIFICATIONS) {
            message = activity.getText(
                    R.string.primary_usermsg_ringtonetypestring_beensetas_notification).toString();
        } else { //RingtoneManager.TYPE_ALARM
            message = activity.getText(
                    R.string.primary_usermsg_ringtonetypestring_beensetas_alarm).toString();
        }
        Log.d("UtilityFileRingTone", message);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();


    }

    /**
     * Opens the folder of the given type of RINGTONE, NOTIFICATION or ALARM
     * in the preferred file manager.
     *
     * @param activity
     * @param ringtoneType
     * @param preferredFileManager
     */
    public static boolean openRingtoneFolder(Context activity, RingtoneType ringtoneType,
            int preferredFileManager) {

        String root = getDirectory(ringtoneType);

        //open the path as standard folder browser
        return FileManagerLauncher.openFolderView(activity, root, preferredFileManager);
    }


    /**
     * Opens the system sound picker for the given type of RINGTONE, NOTIFICATION or ALARM.
     * The selection returns to the activity through onActivityResult() with requestCode.
     *
     * @param activity
     * @param ringtoneType
     */
    public static boolean pickRingtone(Activity activity, RingtoneType ringtoneType, int requestCode) {


        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        if (ringtoneType == RingtoneType.RINGTONES) {

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            // Show a default ringtone for ringtone selection
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            // The existing URI is set to the default URI, so the picker highlights "Default"
            // rather than the real current sound.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select sound for Ringtone");
            // Silent is hidden, so the result handlers should receive a real sound URI.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

        } else if (ringtoneType == RingtoneType.NOTIFICATIONS) {

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            // Show a default ringtone for ringtone selection
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select sound for Notification");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

        } else { //Alarm

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            // Show a default ringtone for ringtone selection
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select sound for Alarms");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

        }
        // Always returns true; if no picker activity exists, startActivityForResult throws instead
        // of returning false.
        activity.startActivityForResult(intent, requestCode);

        return true;
    }


    /**
     * Sets the picked sound as the default alarm sound
     *
     * @param context
     * @param resultCode
     * @param data
     */
    public static void onAlarmPicked(Activity context, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (uri != null) {
                try {

                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                } catch (SecurityException e1) {
                    Toast.makeText(context, "Could not set Ringtone/Notification/Alarm sound.\n" +
                            "\n" +
                            "Make sure you have granted Ringtone run-time permissions.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /*****************************************************************
     *
     * INTERNALS
     *
     *****************************************************************/

    public static enum RingtoneType {

        RINGTONES,
        NOTIFICATIONS,
        ALARMS
    }

    /**
     * The custom name of the Artist of the sounds
     *
     * @return the artist name
     */
    private static String getArtistName() {
        // Stored in the ARTIST column of every sound this class installs.
        return "examplestudio";
    }
}
