/*
 * Formats a date as "yyyy-MM-dd HH:mm" with a new SimpleDateFormat per call, since that class is
 * not thread-safe.
 */
package cn.rallenex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    public static String getDateString_yyyyMMddHHmm(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
