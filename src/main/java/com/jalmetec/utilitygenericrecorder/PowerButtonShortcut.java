package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

import com.jalmetec.utilitygeneral3.AppLauncher;

/**
 * The power button shortcut runs the app set in run-app slot 1 (Settings - Set App 1).
 */
public class PowerButtonShortcut {

    /**
     * Slot 1 is the run-app slot that UtilityChooseAppActivity fills for position 1.
     */
    private static final int shortcutSlot = 1;

    public static void trigger(Context context) {
        String packageName = RunAppPrefs.getRunAppPackageName(context, "", shortcutSlot);
        // No app set yet: nothing to run
        if (packageName.length() == 0) return;
        String appName = RunAppPrefs.getRunAppName(context, packageName, shortcutSlot);
        AppLauncher.launchOrPromptInstall(context, packageName, appName, appName, "");
    }
}
