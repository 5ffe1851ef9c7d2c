/*
 * Chooses a device identifier. It uses the telephony device ID when the phone-state permission is
 * granted and returns a non-empty value, and falls back to the system ANDROID_ID otherwise.
 */
package sdk.pay.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceInfoUtil {

    /**
     * 有 READ_PHONE_STATE 权限时取设备号，否则（或取不到时）用 ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Activity activity) {
        String imei = null;
        // The permission is checked before touching TelephonyManager because getDeviceId throws
        // SecurityException without it; the annotation only silences lint.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != tm) imei = tm.getDeviceId();
            } catch (Exception e) {
                Logger.logError("getImei Exception = " + e.getMessage());
                CrashHandler.getInstance().log("getImei Exception = " + e.getMessage());
            }
        }
        // Covers a missing permission, a null TelephonyManager, an exception and a null or empty
        // device ID alike. ANDROID_ID itself can still come back null.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }
}
