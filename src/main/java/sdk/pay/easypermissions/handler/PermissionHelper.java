/*
 * Defines permission operations over a wrapped host and picks the implementation by platform
 * version. createFor returns the legacy helper below API 23 and the ActivityCompat-based helper
 * otherwise; subclasses supply requesting, the rationale check and the context, while
 * shouldNotShowRationale simply negates shouldShowRationale.
 */
package sdk.pay.easypermissions.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * 权限帮助类
 *
 */
public abstract class PermissionHelper<T> {

    private T target;

    @NonNull
    public static PermissionHelper createFor(Activity activity) {

        // Runtime permission requests exist from Android M (API 23); on older versions the
        // activity is kept only as an Object host.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHelper(activity);
        }

        return new ActivityPermissionHelper(activity);

    }

    public PermissionHelper(@NonNull T target) {
        this.target = target;
    }

    public abstract void requestPermissions(@NonNull String rationale,
                                            @StringRes int positiveButton,
                                            @StringRes int negativeButton,
                                            int requestCode, @NonNull String... perms);


    public abstract boolean shouldShowRationale(@NonNull String perm);

    public abstract Context getContext();

    /**
     * 判断是否不需要显示权限申请理由
     * @param perm
     * @return
     */
    public boolean shouldNotShowRationale(@NonNull String perm) {
        return !shouldShowRationale(perm);
    }

    @NonNull
    public T getTarget() {
        return target;
    }
}
