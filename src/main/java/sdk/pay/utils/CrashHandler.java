/*
 * Logs errors through one shared instance under a fixed tag. writeLog also appends a dated line to
 * paySdk/crash.log on external storage.
 */
package sdk.pay.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 异常记录：log 输出到 logcat，writeLog 同时追加到外部存储的日志文件
 */
public final class CrashHandler {

    private static final String TAG = "PaySdkCrash";

    private static final CrashHandler instance = new CrashHandler();

    public static CrashHandler getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.e(TAG, message);
    }

    public void writeLog(String message) {
        log(message);
        File dir = new File(Environment.getExternalStorageDirectory(), "paySdk");
        FileUtil.ensureDir(dir);
        FileWriter writer = null;
        try {
            // Opened in append mode, so earlier entries are kept.
            writer = new FileWriter(new File(dir, "crash.log"), true);
            writer.write(DateFormatUtil.today() + " " + message + "\n");
        } catch (IOException e) {
            Log.e(TAG, "writeLog IOException = " + e.getMessage());
        } finally {
            // Runs even when the writer was never created, since closeQuietly ignores null.
            CloseUtil.closeQuietly(writer);
        }
    }
}
