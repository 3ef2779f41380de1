package pub.devrel.easypermissions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Rationale dialog for a support fragment, shown in its child fragment manager: the positive
 * button has the fragment ask for the permissions, the negative one reports them denied to it.
 */
public class RationaleDialogFragmentCompat extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Arguments are used, as in RationaleDialogFragment, so a recreated fragment keeps them.
     */
    public static RationaleDialogFragmentCompat newInstance(int positiveButton, int negativeButton,
            String rationaleMsg, int requestCode, String[] permissions) {
        RationaleDialogFragmentCompat fragment = new RationaleDialogFragmentCompat();
        fragment.setArguments(RationaleDialogConfig.toBundle(positiveButton, negativeButton,
                rationaleMsg, requestCode, permissions));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        // A support fragment's context is used here, because there is no activity host to take one
        // from.
        return RationaleDialogConfig.createDialog(getContext(), getArguments(), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = getArguments();
        if (which == Dialog.BUTTON_POSITIVE) {
            // The result goes to the parent fragment's onRequestPermissionsResult. This needs the
            // dialog to be shown from a fragment's child manager, or getParentFragment returns
            // null.
            getParentFragment().requestPermissions(
                    args.getStringArray(RationaleDialogConfig.KEY_PERMISSIONS),
                    args.getInt(RationaleDialogConfig.KEY_REQUEST_CODE));
        } else {
            // Any button other than positive counts as refusing, and the parent fragment is told.
            RationaleDialogConfig.notifyDenied(getParentFragment(), args);
        }
    }
}
