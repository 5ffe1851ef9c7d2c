/*
 * Helper chosen below API 23, where permissions are granted at install time, so it never reports a
 * rationale and offers no Context.
 */
package sdk.pay.easypermissions.handler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * 系统版本小于23时使用
 *
 */
class LegacyPermissionHelper extends PermissionHelper<Object> {

    public LegacyPermissionHelper(Object host) {
        super(host);
    }

    @Override
    public void requestPermissions(@NonNull String rationale,
                                   @StringRes int positiveButton,
                                   @StringRes int negativeButton,
                                   int requestCode,
                                   @NonNull String... perms) {
        // Reaching this method throws instead of requesting anything, since no runtime request
        // exists on these versions.
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public boolean shouldShowRationale(@NonNull String perm) {
        return false;
    }

    @Override
    public Context getContext() {
        // Returns null, so callers needing a Context cannot get one from this helper.
        return null;
    }

}
