package sdk.pay.utils;

import android.util.Log;

/**
 * 日志输出，所有级别使用同一个 tag
 */
public final class Logger {

    private static final String TAG = "PaySdk";

    public static void logBase(String msg) {
        Log.v(TAG, msg);
    }

    public static void logFirst(String msg) {
        Log.d(TAG, msg);
    }

    public static void logSecond(String msg) {
        Log.i(TAG, msg);
    }

    public static void logThird(String msg) {
        Log.w(TAG, msg);
    }

    public static void logFourth(String msg) {
        Log.e(TAG, msg);
    }

    public static void logFifth(String msg) {
        Log.d(TAG, msg);
    }
}
