package pub.devrel.easypermissions.requester;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.h;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

class SupportFragmentRequester extends PermissionRequester<h> {

    public SupportFragmentRequester(h target) {
        super(target);
    }

    @SuppressLint("NewApi")
    @Override
    public void requestPermissions(String rationale, int themeId, int layoutId, int requestCode,
                                   String... perms) {
        // Same order as the activity requester. A set that needs a rationale goes through the
        // compat dialog, which then makes the request. Otherwise the fragment asks directly.
        if (shouldShowAnyRationale(perms)) {
			RationaleDialogFragmentCompat fragment = RationaleDialogFragmentCompat.newInstance(themeId,
					layoutId, rationale, requestCode, perms);
            fragment.a(getTarget().i(), "RationaleDialogFragmentCompat");
        } else {
            getTarget().a(perms, requestCode);
        }
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return getTarget().b(perm);
    }

    @Override
    public Context getContext() {
        return getTarget().c();
    }
}
