/*
 * Requests runtime permissions for a plain Activity: when the platform reports that a rationale
 * should be shown for any requested permission, a rationale dialog is shown through the activity's
 * fragment manager; otherwise the system request goes out directly with the caller's request code.
 */
package pub.devrel.easypermissions.requester;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

class ActivityRequester extends PermissionRequester<Activity> {

    public ActivityRequester(Activity target) {
        super(target);
    }

    @SuppressLint("NewApi")
    @Override
    public void requestPermissions(String rationale, int themeId, int layoutId, int requestCode,
            String... perms) {
        // One permission needing a rationale is enough to show the dialog for the whole set.
        if (shouldShowAnyRationale(perms)) {
			showRationaleDialog(getTarget().getFragmentManager(), rationale, themeId, layoutId, requestCode, perms);
        } else {
            ActivityCompat.requestPermissions(getTarget(), perms, requestCode);
        }
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getTarget(), perm);
    }

    @Override
    public Context getContext() {
        return getTarget();
    }
}
