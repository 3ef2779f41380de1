package com.jalmetec.utilitygeneral3;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Creates the builder for the app's alert dialogs.
 */
public class DialogHelper {

    /**
     * The context must be able to host a dialog (an Activity).
     */
    public static AlertDialog.Builder createBuilder(Context context) {
        // The builder takes its theme from this context.
        return new AlertDialog.Builder(context);
    }
}
