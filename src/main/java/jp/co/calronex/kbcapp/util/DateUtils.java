/*
 * Converts between String and Date using a SimpleDateFormat pattern given by the caller and the
 * Japanese locale; a new formatter is created on each call, so no formatter instance is shared
 * between threads.
 */
package jp.co.calronex.kbcapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 文字列を日付型に変換して返す
     *
     * @param strDate 日付
     * @param format  書式
     */
    public static Date stringToDate(final String strDate, final String format) {

        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.JAPAN);
        Date date = null;

        try {
            // A string the pattern cannot parse yields null instead of an exception, so callers
            // must check for null.
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            // 解析できない場合はnullを返す
        }

        return date;
    }

    /**
     * 日付型を文字列に変換して返す
     *
     * @param date   日付
     * @param format 書式
     */
    public static String dateToString(final Date date, final String format) {
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.JAPAN);
        return sdf.format(date);
    }
}
