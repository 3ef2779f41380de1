/*
 * Packs the rationale dialog's settings into a Bundle, rebuilds a non-cancelable dialog from that
 * Bundle, and reports a refusal to a receiver that implements PermissionCallbacks. The key strings
 * are the contract between toBundle and every reader. createDialog reads the message and button
 * keys. The request-code and permission keys are package-visible, so the dialog fragments can read
 * them in their click handlers.
 */
package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Arrays;

/**
 * What the rationale dialogs keep in their arguments, the dialog they show, and the report of a
 * refused rationale.
 */
class RationaleDialogConfig {

    private static final String KEY_POSITIVE_BUTTON = "positiveButton";
    private static final String KEY_NEGATIVE_BUTTON = "negativeButton";
    private static final String KEY_RATIONALE_MESSAGE = "rationaleMsg";
    /**
     * Package-visible, unlike the button and message keys, because the fragments read this key and
     * KEY_PERMISSIONS directly when the positive button is pressed.
     */
    static final String KEY_REQUEST_CODE = "requestCode";
    static final String KEY_PERMISSIONS = "permissions";

    static Bundle toBundle(int positiveButton, int negativeButton, String rationaleMsg,
                           int requestCode, String[] permissions) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITIVE_BUTTON, positiveButton);
        bundle.putInt(KEY_NEGATIVE_BUTTON, negativeButton);
        bundle.putString(KEY_RATIONALE_MESSAGE, rationaleMsg);
        bundle.putInt(KEY_REQUEST_CODE, requestCode);
        bundle.putStringArray(KEY_PERMISSIONS, permissions);
        return bundle;
    }

    /**
     * One listener serves both buttons, so it has to tell them apart by the which argument it
     * receives.
     */
    static AlertDialog createDialog(Context context, Bundle args, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(args.getString(KEY_RATIONALE_MESSAGE))
                .setPositiveButton(args.getInt(KEY_POSITIVE_BUTTON), listener)
                .setNegativeButton(args.getInt(KEY_NEGATIVE_BUTTON), listener)
                .create();
    }

    /** A refused rationale leaves all its permissions denied. */
    static void notifyDenied(Object callbacks, Bundle args) {
        // A receiver that does not implement the callbacks is skipped without notice, so no denial
        // is reported to it.
        if (callbacks instanceof EasyPermissions.PermissionCallbacks) {
            ((EasyPermissions.PermissionCallbacks) callbacks).onPermissionsDenied(
                    args.getInt(KEY_REQUEST_CODE), Arrays.asList(args.getStringArray(KEY_PERMISSIONS)));
        }
    }
}
