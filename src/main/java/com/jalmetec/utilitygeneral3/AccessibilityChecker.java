package com.jalmetec.utilitygeneral3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads whether accessibility is on and whether a spoken-feedback screen reader such as TalkBack
 * runs, the two facts AccessibilityReport lists.
 */
public class AccessibilityChecker {

    // Packages of the installed spoken-feedback services, read once until clearCache.
    private static List<String> screenReaders = null;

    public AccessibilityChecker(Activity activity) {
    }

    public void release(Activity activity) {
        clearCache();
    }

    public static void clearCache() {
        // The next isTalkBackOn call queries the installed services again.
        screenReaders = null;
    }

    /** The simple check: some accessibility service is on. */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return accessibilityManager != null && accessibilityManager.isEnabled();
    }

    /** True when accessibility is on and an installed spoken-feedback screen reader is running. */
    public static boolean isTalkBackOn(Context context) {
        // Skips the package and running-service queries when accessibility is off.
        if (!isAccessibilityEnabled(context)) {
            return false;
        }

        // Installed readers are queried once. A reader installed later is seen only after
        // clearCache.
        if (screenReaders == null) {
            Intent intent = new Intent("android.accessibilityservice.AccessibilityService");
            intent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
            List<String> found = new ArrayList<>();
            for (ResolveInfo installedService : context.getPackageManager().queryIntentServices(intent, 0)) {
                found.add(installedService.serviceInfo.packageName);
            }
            screenReaders = found;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lists every running service. Matching is by package, so any running
        // service of a reader's package counts.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (screenReaders.contains(service.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
