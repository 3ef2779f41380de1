/*
 * Decides at most once per process whether to show a startup help screen. It uses the run counters
 * for the current version and for all runs to choose the what's-new help, the accessibility help
 * or the standard help.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.AppRunCounter;

public class AppStartHelp {
    private static boolean helpShown = false;

    public static boolean showStartupHelp(Context context) {
        if (helpShown) {
            return false;
        }

        // Set before the counter checks, so a second call returns false even if the first call
        // showed nothing.
        helpShown = true;
        long openCount = AppRunCounter.getVersionRunCount(context);
        if (openCount > 1) {
            return false;
        }

        long updateCount = AppRunCounter.getTotalRunCount(context);
        // Reached only when the version run count is at most one; a total above one then selects
        // the what's-new help.
        if (updateCount > 1) {
            HelpLauncher.showWhatsNewHelp(context, R.layout.activity_help_view_flipper_helpwhatsnew);
        } else {
            if (AccessibilityChecker.isAccessibilityEnabled(context)) {
                HelpLauncher.showBlindUsersHelp(context, R.layout.activity_help_view_flipper_appstart_helpblind_appstart1);
            } else {
                HelpLauncher.showHelp(context, R.layout.activity_help_view_flipper_appstart_appstart1);
            }
        }

        return true;
    }
}
