/*
 * Formats the current time as yyyyMMdd_HHmmss with US digits, giving file names that sort by time.
 */
package sdk.pay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatUtil {

    /**
     * 当前时间，用作文件名
     */
    public static String today() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
