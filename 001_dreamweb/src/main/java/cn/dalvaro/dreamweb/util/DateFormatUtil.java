/*
 * Formats and parses dates, and shifts them by days or hours through Calendar. Each call creates
 * its own SimpleDateFormat, so no formatter is shared between threads. The convenience methods all
 * route through format with one of the two pattern constants.
 */
package cn.dalvaro.dreamweb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化工具（每次调用新建SimpleDateFormat，线程安全）
 */
public class DateFormatUtil {

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateFormatUtil() {
    }

    /**
     * 按格式输出日期，日期为null时返回""
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按格式解析日期，文本为空或无法解析时返回null
     */
    public static Date parse(String text, String pattern) {
        if (StringUtil.isBlank(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing rejects out-of-range fields, so "2021-02-30" gives null instead of
        // rolling over into March.
        format.setLenient(false);
        try {
            // Surrounding whitespace is trimmed first, so " 2021-03-01 " parses. Unparseable text
            // yields null rather than an exception.
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * yyyy-MM-dd
     */
    public static String formatDate(Date date) {
        return format(date, DATE_PATTERN);
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTimeLong(Date date) {
        return format(date, DATE_TIME_PATTERN);
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return formatDateTimeLong(new Date());
    }

    /**
     * 指定日期加减天数（负数向前）
     */
    public static Date getDayAfterByDate(int days, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries over month and year boundaries in the default time zone. For
        // example, 2 days after 2021-12-31 is 2022-01-02, and -1 day before 2021-03-01 is
        // 2021-02-28.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * 指定时间加减小时数（负数向前）
     */
    public static Date getBeForTimeHours(int hours, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Hours roll across midnight the same way: -3 hours from 01:00 gives 22:00 of the previous
        // day.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }
}
