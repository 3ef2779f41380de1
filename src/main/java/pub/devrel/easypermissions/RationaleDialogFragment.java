/*
 * A dialog fragment that gets its settings as arguments from RationaleDialogConfig.toBundle in
 * newInstance. onCreateDialog builds the dialog from those arguments and registers the fragment as
 * the click listener for both buttons. onClick then either asks the framework for the stored
 * permissions under the stored request code, or reports them all denied to the host activity.
 */
package pub.devrel.easypermissions;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Rationale dialog for an activity: the positive button asks for the permissions, the negative one
 * reports them denied to the activity.
 */
public class RationaleDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static RationaleDialogFragment newInstance(int positiveButton, int negativeButton,
            String rationaleMsg, int requestCode, String[] permissions) {
        RationaleDialogFragment fragment = new RationaleDialogFragment();
        // The settings are kept in fragment arguments rather than fields, so the framework
        // restores them when it recreates the fragment.
        fragment.setArguments(RationaleDialogConfig.toBundle(positiveButton, negativeButton,
                rationaleMsg, requestCode, permissions));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment is marked non-cancelable as well as the dialog, so back or an outside tap
        // cannot close it without a button choice.
        setCancelable(false);
        return RationaleDialogConfig.createDialog(getActivity(), getArguments(), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = getArguments();
        if (which == Dialog.BUTTON_POSITIVE) {
            ActivityCompat.requestPermissions(getActivity(),
                    args.getStringArray(RationaleDialogConfig.KEY_PERMISSIONS),
                    args.getInt(RationaleDialogConfig.KEY_REQUEST_CODE));
        } else {
            // Any button other than the positive one counts as a refusal, and the whole stored
            // permission list is reported denied.
            RationaleDialogConfig.notifyDenied(getActivity(), args);
        }
    }
}
