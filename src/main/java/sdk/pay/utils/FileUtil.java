/*
 * Small storage helpers: emptying a directory tree, creating a directory with logging, and the
 * WRITE_EXTERNAL_STORAGE check and request. The request uses REQUEST_STORAGE so the activity's
 * permission result can be matched to it.
 */
package sdk.pay.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.File;

import sdk.pay.easypermissions.EasyPermissions;

public final class FileUtil {

    /**
     * 存储权限的请求码，PayWebViewActivity.onPermissionsGranted 按它继续分享
     */
    public static final int REQUEST_STORAGE = 1;

    /**
     * 删除目录下的所有文件，目录本身保留
     */
    public static void deleteFiles(Context context, File dir) {
        // listFiles returns null when dir is not a directory or cannot be read, and the method
        // then does nothing.
        File[] files = dir.listFiles();
        if (null == files) return;
        for (File file : files) {
            // Children are emptied first because File.delete fails on a non-empty directory.
            // Failures are only logged, never thrown.
            if (file.isDirectory()) deleteFiles(context, file);
            if (!file.delete()) Logger.logDebug("deleteFiles failed " + file.getPath());
        }
    }

    public static void ensureDir(File dir) {
        // Only logs on failure, so callers cannot assume the directory exists afterwards. mkdirs
        // also creates missing parents.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.logError("ensureDir failed " + dir.getPath());
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(Activity activity) {
        // The rationale text is empty. PayWebViewActivityTest expects the resulting permission
        // intent to carry request code 1.
        EasyPermissions.requestPermissions(activity, "", REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
