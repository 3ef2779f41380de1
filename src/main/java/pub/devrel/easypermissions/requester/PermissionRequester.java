/*
 * Base for requesters that ask for runtime permissions on behalf of a host and answer rationale
 * questions about single permissions. The factories choose by platform level: below API 23 they
 * return a requester that never shows a rationale, and otherwise one bound to the host type.
 * Subclasses supply the request, the single-permission rationale check and a Context. The helpers
 * here build the any-rationale and permanently-denied tests on that check and show the framework
 * rationale dialog.
 */
package pub.devrel.easypermissions.requester;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.util.List;

import pub.devrel.easypermissions.RationaleDialogFragment;

public abstract class PermissionRequester<T> {

    /**
     * The host given at construction, set once and returned unchanged by getTarget.
     */
    private T target;

    public PermissionRequester(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }

    public abstract void requestPermissions(String rationale, int themeId, int layoutId,
                                            int requestCode, String... perms);

    public abstract boolean shouldShowRationale(String perm);

    public abstract Context getContext();

    public static PermissionRequester forActivity(Activity activity) {
        // Below API 23 there are no runtime permission prompts, so the requester that never
        // requests is chosen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new PreMarshmallowRequester(activity);
        } else {
            return new ActivityRequester(activity);
        }
    }

    public static PermissionRequester forSupportFragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new PreMarshmallowRequester(fragment);
        } else {
            return new SupportFragmentRequester(fragment);
        }
    }

    /**
     * @return true if we should show a rationale for any of the permissions.
     */
    public boolean shouldShowAnyRationale(String... perms) {
        // Stops at the first permission that needs a rationale; an empty array gives false.
        for (String perm : perms) {
            if (shouldShowRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if any of the permissions are permanently denied.
     */
    public boolean isAnyPermanentlyDenied(List<String> perms) {
        for (String perm : perms) {
            if (isPermanentlyDenied(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the permission is permanently denied.
     */
    public boolean isPermanentlyDenied(String perm) {
        // True whenever the platform would show no rationale. That also holds for a permission
        // never yet requested or already granted, and for every permission with the pre-API-23
        // requester, so the answer only means permanent denial right after a denial.
        return !shouldShowRationale(perm);
    }

    /**
     * Show a {@link RationaleDialogFragment}.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showRationaleDialog(FragmentManager fm, String rationale,
                                       int themeId, int layoutId, int requestCode, String... perms) {
	    DialogFragment fragment = RationaleDialogFragment.newInstance(themeId,
			    layoutId, rationale, requestCode, perms);
        fragment.show(fm, "RationaleDialogFragment");
    }
}
