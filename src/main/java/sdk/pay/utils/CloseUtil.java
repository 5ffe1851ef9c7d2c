/*
 * Closes any Closeable without passing null or an IOException back to the caller; a failure is
 * only logged.
 */
package sdk.pay.utils;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtil {

    /**
     * 关闭流，忽略 null 和关闭时的异常
     */
    public static void closeQuietly(Closeable closeable) {
        if (null == closeable) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.logError("closeQuietly IOException = " + e.getMessage());
        }
    }
}
