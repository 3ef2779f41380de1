/*
 * Launches an installed app by package name, or, when the package manager does not know it, asks
 * whether to open its store listing. getApplicationInfo picks the branch: found leads to the
 * launch intent, while NameNotFoundException builds a confirm dialog whose OK button passes the
 * package name and extra text to PlayStoreHelper. True is returned only when startActivity
 * completes without ActivityNotFoundException; every dialog path and failure returns false.
 */
package com.jalmetec.utilitygeneral3;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.IllegalFormatException;

public class AppLauncher
{

    /**
     * Launches the target app if installed or starts
     * installation process.
     * 
     * @param context The context
     * @param packageName Package name of the target app
     * @param appName Name of app in user prompt
     * @param stringPromptInstall Description shown for install request
     * @param filemanagerUrlExtra  extra text appended to the package name in the store url
     * @return true if the app was launched
     */
    public static boolean launchOrPromptInstall(Context context,
                                                final String packageName,
                                                String appName,
                                                String stringPromptInstall,
                                                final String filemanagerUrlExtra)
    {
        String title;
        // Final copy so the OK listener can use the context after this method returns.
        final Context mContext = context;
        PackageManager pm = context.getPackageManager();

        try
        {
            // Called only for its exception: an unknown package throws NameNotFoundException,
            // which jumps to the install prompt.
            pm.getApplicationInfo(packageName, 0);

            try
            {
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage returns null when an installed package has no launcher
                // activity.
                if (intent == null) {
                    Toast.makeText(context,
                            "App exists but package name not recognized for some reason", Toast.LENGTH_LONG).show();
                    return false;
                }

                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is needed because context may not be an Activity; setFlags replaces any
                // flags the intent already had.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return true;
            }
            catch(ActivityNotFoundException ex)
            {
                Toast.makeText(context,
                        "Could not run app.", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        catch(PackageManager.NameNotFoundException ex)
        {
            try
            {
                // With appName "Files" this gives "Download Files app"; a null appName yields
                // "Download null app" rather than an exception.
                title = String.format("Download %s app", appName);
            } catch (NullPointerException e)
            {
                Toast.makeText(context, "format string is null .. do nothing", Toast.LENGTH_LONG).show();
                return false;
            }
            catch (IllegalFormatException e)
            {
                Toast.makeText(context, "format string is invalid .. do nothing", Toast.LENGTH_LONG).show();
                return false;
            }


            if (title == null)
            {
                Toast.makeText(context, "title for app is null .. do nothing", Toast.LENGTH_LONG).show();
                return false;
            }

            //Build the installation text
            final String installationText =  stringPromptInstall + "  " + "Install it now ?";

            AlertDialog.Builder adb = DialogHelper.createBuilder(context);
            adb.setTitle(title);
            adb.setMessage(installationText);
            adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // A null extra leaves the store URL as just the package name; otherwise the
                    // extra is appended directly after it.
                    PlayStoreHelper.openPlayStoreListing(mContext, packageName, filemanagerUrlExtra);
                    dialog.dismiss();
                }
            });
            adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            adb.create().show();
        }
        // Reached after the dialog is shown; the user's later answer does not change this result.
        return false;
    }
}
