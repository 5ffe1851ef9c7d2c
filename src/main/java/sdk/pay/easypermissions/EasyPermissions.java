/*
 * Static helpers for runtime permissions. hasPermissions checks them, and requestPermissions hands
 * the request to a PermissionHelper for the host. onRequestPermissionsResult splits the system's
 * answer and passes it to each receiver, both through PermissionCallbacks and through methods
 * annotated with PermissionGrantedHandler. Nothing is stored between calls; the request code alone
 * ties a result back to its handlers.
 */
package sdk.pay.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sdk.pay.easypermissions.handler.PermissionHelper;
import sdk.pay.utils.CrashHandler;
import sdk.pay.utils.Logger;

/**
 * 运行时权限的检查、申请和结果分发
 */
public class EasyPermissions {

    public interface PermissionCallbacks {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, @NonNull String... perms) {
        // Before Android 6.0 permissions are granted at install, so all of them count as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty perms list passes as held.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity host, @NonNull String rationale, int requestCode, @NonNull String... perms) {
        // The system ok and cancel string ids label the rationale dialog's buttons.
        PermissionHelper.createFor(host).requestPermissions(rationale, android.R.string.ok, android.R.string.cancel, requestCode, perms);
    }

    /**
     * 分出已授予和被拒绝的权限交给 receivers；全部授予时再执行它们以 @PermissionGrantedHandler 标记、请求码相同的方法
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, @NonNull Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are read as parallel arrays, so grantResults needs at least
        // as many entries.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        for (Object object : receivers) {
            // A mixed result calls both methods, granted first.
            if (object instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) object).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) object).onPermissionsDenied(requestCode, denied);
                }
            }
            // Annotated methods run only when at least one permission was granted and none was
            // denied. Receivers need not implement PermissionCallbacks for this.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(object, requestCode);
            }
        }
    }

    /**
     * 权限被永久拒绝（不再显示申请理由）
     */
    public static boolean permissionPermanentlyDenied(Activity host, @NonNull String perm) {
        return PermissionHelper.createFor(host).shouldNotShowRationale(perm);
    }

    private static void runAnnotatedMethods(Object object, int requestCode) {
        // getDeclaredMethods covers the receiver's own class only, not inherited methods.
        for (Method method : object.getClass().getDeclaredMethods()) {
            PermissionGrantedHandler ann = method.getAnnotation(PermissionGrantedHandler.class);
            if (null != ann && ann.requestCode() == requestCode) {
                try {
                    // Lets private handlers run. invoke passes no arguments, so handlers must take
                    // none.
                    method.setAccessible(true);
                    method.invoke(object);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Logger.logError("runAnnotatedMethods Exception = " + e.getMessage());
                    CrashHandler.getInstance().log("runAnnotatedMethods Exception = " + e.getMessage());
                }
            }
        }
    }
}
