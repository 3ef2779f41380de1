package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The time the app was first installed on this device, as the system keeps it (an update does not
 * change it).
 */
public class InstallRecord {

    /** Milliseconds since the epoch; 0 when the package cannot be read, which ends any trial. */
    public static long getInstallTime(Context context) {
        try {
            // Reads this app's own package; firstInstallTime stays the same when the app is
            // updated.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
