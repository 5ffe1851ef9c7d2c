/*
 * Thin wrappers over android.util.Log at five levels. All of them use the one tag, so SDK output
 * can be filtered by a single logcat tag.
 */
package sdk.pay.utils;

import android.util.Log;

/**
 * 日志输出，所有级别使用同一个 tag
 */
public final class Logger {

    private static final String TAG = "PaySdk";

    public static void logVerbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWarn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
