/*
 * On its first call only, shows HelpLauncher's exit feedback prompt and returns true when the
 * total run count is at most 1 and accessibility is off; every other call returns false.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.AppRunCounter;

public class FreeTrialStarter {


    private static boolean started = false;

    public static boolean tryStartTrial(Context context) {
        if (started) return false;
        started = true;
        if(AppRunCounter.getTotalRunCount(context) > 1) {
            return false;
        }

        if(AccessibilityChecker.isAccessibilityEnabled(context)) {
            return false;
        }
        HelpLauncher.showAsktoOnExitEmailFeedback(context);

        return true;
    }
}
