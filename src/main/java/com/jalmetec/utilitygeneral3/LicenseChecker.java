package com.jalmetec.utilitygeneral3;

import android.content.Context;

/**
 * Whether the running app is sold as the full version, in which the phone call features are never
 * limited. This app is the free one: its paid features come through in-app purchases, which
 * PurchaseStore records, so it is never the full version.
 */
public class LicenseChecker {

    public static boolean isFullVersion(Context context) {
        // Always false here, so callers always take the free-version path.
        return false;
    }
}
