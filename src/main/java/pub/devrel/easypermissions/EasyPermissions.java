package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.requester.PermissionRequester;

/**
 * Checks and requests runtime permissions, and hands the results to the callbacks.
 */
public class EasyPermissions {

    /**
     * Receivers passed to onRequestPermissionsResult get these calls only if they implement this
     * interface.
     */
    public interface PermissionCallbacks {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * @return true if every permission is granted; below API 23 they are granted at install time.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty permission list counts as granted.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions, first explaining them with the rationale where the system says so.
     */
    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        PermissionRequester.forActivity(host).requestPermissions(rationale,
                android.R.string.ok, android.R.string.cancel, requestCode, perms);
    }

    /**
     * Splits the result into granted and denied permissions and passes each list to every receiver
     * that implements {@link PermissionCallbacks}.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults must be at least as long as permissions, matched index by index.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        // Receivers that do not implement the callbacks are skipped. Each one gets granted before
        // denied, and an empty list is never passed. All receivers share the same two lists.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    /**
     * @return true if the user checked "never ask again" for any of the denied permissions.
     */
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> deniedPerms) {
        // Only meaningful for permissions the user has just denied.
        return PermissionRequester.forActivity(host).isAnyPermanentlyDenied(deniedPerms);
    }
}
