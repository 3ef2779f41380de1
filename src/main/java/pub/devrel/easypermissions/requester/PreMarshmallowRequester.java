/*
 * Requester chosen below API 23: it reports no rationale for any permission, has no Context, and
 * throws IllegalStateException if asked to request, so callers must check the platform level
 * before requesting.
 */
package pub.devrel.easypermissions.requester;

import android.content.Context;

class PreMarshmallowRequester extends PermissionRequester<Object> {

    public PreMarshmallowRequester(Object target) {
        super(target);
    }

    @Override
    public void requestPermissions(String rationale, int themeId, int layoutId, int requestCode,
                                   String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return false;
    }

    @Override
    public Context getContext() {
        return null;
    }
}
