/*
 * Runs permission requests and rationale checks for an activity through ActivityCompat, with the
 * wrapped activity serving as both the request target and the Context.
 */
package sdk.pay.easypermissions.handler;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;

class ActivityPermissionHelper extends PermissionHelper<Activity> {

    public ActivityPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public void requestPermissions(@NonNull String rationale,
                                   @StringRes int positiveButton,
                                   @StringRes int negativeButton,
                                   int requestCode,
                                   @NonNull String... perms) {
        // Only perms and requestCode reach the system; the rationale text and button ids go unused
        // here, and the outcome arrives through the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(getTarget(), perms, requestCode);
    }

    @Override
    public boolean shouldShowRationale(@NonNull String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getTarget(), perm);
    }

    @Override
    public Context getContext() {
        return getTarget();
    }
}
