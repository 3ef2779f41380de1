package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;

/**
 * What the store and the feature licences ask about this app's trial notices and products.
 */
public class TrialChecker {

    /**
     * True when the user asked for fewer messages (setting "reduce messages"); the "free trial is
     * over" toasts are then left out. It decides no access.
     */
    public static boolean isMessageSuppressed(Context context) {
        // Reads the main activity's preferences file, not the local one; the default false keeps
        // the toasts shown.
        return context.getSharedPreferences(context.getString(R.string.preffilemainactivity), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.preftalkbackreducemessages), false);
    }

    /** The store key of a product: this app sells every product under its own id. */
    public static String resolveSku(Activity activity, String productId) {
        return productId;
    }
}
