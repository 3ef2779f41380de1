/*
 * Requests runtime permissions for a support-library Fragment, routing everything through the
 * fragment itself. When any permission needs a rationale, the compat dialog is attached to the
 * fragment's child fragment manager; otherwise the fragment's own requestPermissions is called, so
 * the result is delivered to that fragment.
 */
package pub.devrel.easypermissions.requester;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

class SupportFragmentRequester extends PermissionRequester<Fragment> {

    public SupportFragmentRequester(Fragment target) {
        super(target);
    }

    @SuppressLint("NewApi")
    @Override
    public void requestPermissions(String rationale, int themeId, int layoutId, int requestCode,
                                   String... perms) {
        if (shouldShowAnyRationale(perms)) {
			RationaleDialogFragmentCompat fragment = RationaleDialogFragmentCompat.newInstance(themeId,
					layoutId, rationale, requestCode, perms);
            fragment.show(getTarget().getChildFragmentManager(), "RationaleDialogFragmentCompat");
        } else {
            getTarget().requestPermissions(perms, requestCode);
        }
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return getTarget().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public Context getContext() {
        // Can be null while the fragment is not attached to a host.
        return getTarget().getContext();
    }
}
