package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.LaunchCounter;

public class FreeTrialStarter {


    private static boolean started = false;

    /**
     * Only the first call in a process can return true. Later calls return false even if the first
     * call bailed out early.
     */
    public static boolean tryStartTrial(Context context) {
        if (started) return false;
        started = true;
        // Nothing is shown after the first launch or when accessibility is on.
        if(LaunchCounter.getLaunchCount(context) > 1) {
            return false;
        }

        if(AccessibilityChecker.isEnabled(context)) {
            return false;
        }
        HelpLauncher.showAsktoOnExitEmailFeedback(context);

        return true;
    }
}
