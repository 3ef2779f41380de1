package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Counts the runs of the app (processes that asked), in total and for the installed version. The
 * first read in a process counts that run.
 */
public class AppRunCounter {
    /**
     * Per process: the first read after the process starts counts the run, and later reads in the
     * same process only return the stored values.
     */
    private static boolean counted = false;

    public static long getTotalRunCount(Context context) {
        return countRun(context).getLong("appruncounttotal", 0);
    }

    public static long getVersionRunCount(Context context) {
        return countRun(context).getLong("appruncountversion", 0);
    }

    private static SharedPreferences countRun(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.preffilelocal), Context.MODE_PRIVATE);
        if (!counted) {
            counted = true;
            // Stays 0 when the package cannot be read, so that run is counted under version code
            // 0.
            int versionCode = 0;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                ;
            }
            // A new version starts its own count from zero.
            long versionRuns = sp.getInt("appruncountversioncode", -1) == versionCode ? sp.getLong("appruncountversion", 0) : 0;
            // Total, version code and version count go in one commit, so the three are written
            // together.
            sp.edit()
                    .putLong("appruncounttotal", sp.getLong("appruncounttotal", 0) + 1)
                    .putInt("appruncountversioncode", versionCode)
                    .putLong("appruncountversion", versionRuns + 1)
                    .commit();
        }
        return sp;
    }
}
