package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.jalmetec.openintents.filemanager.FileManagerActivity;
import com.jalmetec.openintents.filemanager.IntentFilterActivity;

import java.io.File;

/*******************************************************************************
 *
 *         Launch a File Manager to either:
 *         a) let user "pick"  a file or folder and return path to items, OR
 *         b) let user "view"  the folder contents of path
 *
 *******************************************************************************/
public class FileManagerLauncher {

    public static final int NOT_MOUNTED_MESSAGE_ID = R.string.primary_usermsg_sdcard_not_mounted_appneedsit;


    /*****************************************************************
     *
     * INTERNAL CALLS
     *
     *****************************************************************/


    /**
     * Build intent for "VIEW" operation
     *
     * @param context
     * @param path
     * @param fileManagerType
     * @param packageName
     * @return
     */
    private static Intent buildViewIntent(Context context, String path, int fileManagerType,
            String packageName) {

        // Only File is built here, so nothing touches the disk; a missing path still yields a file
        // URI.
        File f = new File(path);
        Intent intent;

        // Types 1 to 5 target external apps by package name and any other value falls back to the
        // built-in manager, so this method never returns null.
        if (fileManagerType == 5)
        {
            intent = new Intent(Intent.ACTION_VIEW);
            // setData after setType clears the type, so this intent carries only the file URI and
            // the explicit package.
            intent.setType("*/*");
            intent.setData(Uri.fromFile(f));
            intent.setPackage(packageName);
            // NEW_TASK is required because the context may not be an Activity, as with openFolder
            // called from a plain Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        else if (fileManagerType == 3)
        {
            String activityName = packageName + ".Browser";

            intent = new Intent();
            intent.setClassName(packageName, activityName);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.fromFile(f));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        else if (fileManagerType == 2 || //ES File Explorer
                fileManagerType == 4) {
            intent = new Intent(Intent.ACTION_VIEW);
            // Both types 2 and 4 share this fixed activity class, so each package named for them
            // must contain it.
            intent.setClassName(packageName, "com.estrongs.android.pop.view.FileExplorerActivity");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.fromFile(f));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        else if (fileManagerType == 1) { //Total Commander
            String activityName = packageName + ".TotalCommander";

            intent = new Intent();
            intent.setClassName(packageName, activityName);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.fromFile(f));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        else { //built-in file manager
            intent = new Intent(context, FileManagerActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // Pins the component to this app's own package, so a file manager in another app
            // cannot answer the intent.
            intent.setClassName(context.getPackageName(), FileManagerActivity.class.getName());
            intent.setData(Uri.fromFile(f));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }

        return intent;
    }


    /*****************************************************************
     *****************************************************************
     * OPTION a (VIEW): "openFolderView"
     *****************************************************************
     *****************************************************************/

    /**
     * Open the folder in the given file manager app, if it is installed,
     * otherwise offer to install it.
     *
     * @param context
     * @param path
     * @return
     */
    public static boolean openFolderView(Context context, String path, int fileManagerType) {

        // The package, title and dialog text all come from the same type, so the install prompt
        // names the app that is missing.
        String packageName = PathFormatter.getPackageName(fileManagerType);

        String title = "Download " + PathFormatter.getAppLabel(fileManagerType) + " app";

        String desc1 = "Folder view requires the " +
                PathFormatter.getAppLabel(fileManagerType) +
                " app - install it now ?" +
                "\nOr switch to another file manager in Settings";

        // desc2 is built but never shown by this method.
        String desc2 = "Click on the "
                + PathFormatter.getAppLabel(fileManagerType) +
                " to view your folders and audio files:";

        try {

            //throws if the external file manager is not installed
            if (fileManagerType != 0)
                context.getPackageManager().getApplicationInfo(packageName, 0);


            //OK we have the app, so open folder display

            Intent intent = buildViewIntent(context, path, fileManagerType, packageName);

            // buildViewIntent always returns an intent, so this branch only matters if a type is
            // added that has no intent to build.
            if (intent == null) {
                Toast.makeText(context,
                        "Could not create intent for File Manager", Toast.LENGTH_LONG).show();
                return false;
            }

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context,
                        "Could not open folder view.", Toast.LENGTH_LONG).show();
                return false;
            }

        } catch (PackageManager.NameNotFoundException ex) {
            //Prompt for installing
            showInstallDialog(context, title, packageName, desc1);
            return false;
        }

        return true;
    }


    /*****************************************************************
     *****************************************************************
     * OPTION b (PICK): "startFilePicker"
     *****************************************************************
     *****************************************************************/

    /**
     * Build intent to pick a file or a folder path
     *
     * @param context
     * @param path
     * @param fileManagerType
     * @param isPickFile
     * @param packageName
     * @return
     */
    private static Intent buildPickIntent(Context context, String path, int fileManagerType,
            boolean isPickFile,
            String packageName) {

        // For types 5 and 3 the path is ignored and the picker opens at its own default location.
        File f = new File(path);
        Intent intent = null;
        String intentCommandString;
        String title = (isPickFile ? "Select a File" : "Select a Folder");
        String buttonText = (isPickFile ? "Use this File" : "Use this Folder");
        String activityName;

        if (fileManagerType == 5) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Type 5 has no setPackage, so any app that handles GET_CONTENT may answer.
            intent.setType("*/*");

        }
        else if (fileManagerType == 3) {
            activityName = packageName + ".GetContent";
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setClassName(packageName, activityName);
            intent.setType("x-directory/normal");

        }
        else if (fileManagerType == 2 || //ES File Explorer
                       fileManagerType == 4) {
            if (isPickFile)
                intentCommandString = "com.estrongs.action.PICK_FILE";
            else  //PICK_DIRECTORY
                intentCommandString = "com.estrongs.action.PICK_DIRECTORY";

            intent = new Intent(intentCommandString);
            intent.putExtra("com.estrongs.intent.extra.TITLE", title);
            // A start folder is passed only when picking a directory; file picks open wherever
            // that app chooses.
            if (isPickFile == false)
                intent.setData(Uri.fromFile(f));

        }
        else if (fileManagerType == 1) {
            intent = new Intent(Intent.ACTION_PICK);
            // Type 1 reuses the openintents extras, restricted to the given package.
            intent.setPackage(packageName);
            intent.setData(Uri.fromFile(f));
            intent.putExtra("org.openintents.extra.TITLE", title);
            intent.putExtra("org.openintents.extra.BUTTON_TEXT", buttonText);

        }
        else { //built-in file manager
            if (isPickFile)
                intentCommandString = "com.jalmetec.openintents.action.PICK_FILE";
            else  //PICK_DIRECTORY
                intentCommandString = "com.jalmetec.openintents.action.PICK_DIRECTORY";

            intent = new Intent(context, IntentFilterActivity.class);
            intent.setAction(intentCommandString);
            intent.setClassName(context.getPackageName(), IntentFilterActivity.class.getName());
            intent.setData(Uri.fromFile(f));
            intent.putExtra("com.jalmetec.openintents.extra.TITLE", title);
            intent.putExtra("com.jalmetec.openintents.extra.BUTTON_TEXT", buttonText);

        }


        return intent;
    }


    /**
     * Start a file manager to let the user select either a file or a folder.
     * The result returns to the caller through onActivityResult().
     *
     * @param caller          the calling activity that receives the result
     * @param startpath       The path to use as start, e.g. /myfolder/
     * @param fileManagerType type of preferred file manager
     * @param bIsFile         True to pick a file, false for folder
     * @param requestCode     the id, returned with the result
     */
    public static boolean startFilePicker(Activity caller, String startpath,
            int fileManagerType,
            boolean bIsFile, int requestCode) {

        // desc2 is never used; only desc1 is shown as the hint.
        String desc2 = "Click on the " + PathFormatter.getAppLabel(fileManagerType) +
                " to view your folders and audio files:";

        //hint shown while the file manager opens
        String desc1 = "First select a File and then press the: Use this File button, near the top-right";
        // Hint text per type: a file is the default and is replaced when bIsFile is false. Type 5
        // keeps the default file hint.
        if (fileManagerType == 1) {
            if (!bIsFile) desc1 = "First select a Folder and then press the: Use this Folder button, near the top-right";

        } else if (fileManagerType == 2 || fileManagerType == 4) {
            desc1 = "Select a File and double tap, or press Cancel at bottom";
            if (!bIsFile) desc1 = "Select a Folder and then press the Select button at bottom-right, or press Cancel at bottom-left";

        } else if (fileManagerType == 3) {
            desc1 = "Select a File and press OK at bottom-right";
            if (!bIsFile) desc1 = "Select a Folder and press OK at bottom-right";

        } else if (fileManagerType != 5) {
            desc1 = "First select a File and then press the: Use this File button, at the bottom";
            if (!bIsFile) desc1 = "First select a Folder and then press the: Use this Folder button, at the bottom";

        } else {
            if (!bIsFile) desc1 = "First select a Folder and then press the: Use this Folder button, near the top-right";
        }

        String packageName = PathFormatter.getPackageName(fileManagerType);
        String title = "Download " + PathFormatter.getAppLabel(fileManagerType) + " app";
        // This reuses the folder-view wording even though this path is a picker.
        String message = "Folder view requires the " + PathFormatter.getAppLabel(fileManagerType)
                + " app - install it now ?\nOr switch to another file manager in Settings";


        Intent intent;
        //first check to see that the app is available
        try {

            if (fileManagerType != 0)
                caller.getPackageManager().getApplicationInfo(packageName, 0);

            //OK we have the app, so call its intent and show a brief hint

            intent = buildPickIntent(caller, startpath, fileManagerType, bIsFile, packageName);

            if (intent == null) {
                Toast.makeText(caller,
                        "Could not create intent for File Manager", Toast.LENGTH_LONG).show();
                return false;
            }

            try {
                // The hint is shown only after startActivityForResult returns without throwing, so
                // a failed launch shows no hint.
                caller.startActivityForResult(intent, requestCode);
                ToastHelper.showDelayedToast(caller, desc1, Toast.LENGTH_LONG, 3000L);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } catch (PackageManager.NameNotFoundException ex) {
            //Prompt for installing
            showInstallDialog(caller, title, packageName, message);
            return false;
        }

        return true;
    }


    /*****************************************************************
     *
     * HELPERS: open folder, open app folder
     *
     *****************************************************************/

    /**
     * Open a folder in the preferred File manager
     *
     * @param context
     * @param path
     * @return
     */
    public static boolean openFolder(Context context, String path, int fileManagerType) {
        return openFolderView(context, path, fileManagerType);
    }

    /**
     * Open up the root folder of the APP's folder,
     * creating it if necessary.
     *
     * @param context
     * @param preferredFileManager
     * @return
     */
    public static boolean openAppFolder(Context context, int preferredFileManager) {
        // AppDirectory.get is asked to create the folder; isDirectory2 then confirms it exists
        // before any file manager is launched.
        final boolean bCreateIfNull = true;
        String root = AppDirectory.get(context, bCreateIfNull);
        if (!FileUtils.isDirectory2(root)) {
            Toast.makeText(context, "Could not create app directory", Toast.LENGTH_LONG).show();
            return false;
        }
        return openFolderView(context, root, preferredFileManager);
    }


    /*****************************************************************
     *
     * INTERNALS
     *
     *****************************************************************/

    /**
     * Open a dialog to let user download the file manager app
     *
     * @param context
     * @param title
     * @param packageName
     * @param message
     */
    private static void showInstallDialog(final Context context, String title,
            final String packageName,
            String message) {

        // The context must be able to host a dialog; an application context is not enough for
        // AlertDialog.
        final AlertDialog.Builder adb = DialogHelper.createBuilder(context);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes null so the store URL is the bare package id.
                PlayStoreHelper.openPlayStoreListing(context, packageName, null);

                dialog.dismiss();
            }
        });

        adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        adb.create().show();

    }

}
