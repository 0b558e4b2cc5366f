/*
 * Works out working days and shifted dates from a holiday table (G_HOLIDAY rows in active groups),
 * where type 1 marks a date as worked and type 2 marks it off. A static block loads all such rows
 * once into worklist and holidaylist. The private isWorkDay, and through it getWorkDate and
 * getWorkTime, decide days from those cached lists, so they do not see table changes made after
 * class loading. The public isWorkDay and getDays query the table on each call instead. A date
 * with no table entry falls back to Saturday and Sunday off and Monday to Friday worked.
 */
package cn.dalvaro.dreamweb.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataTable;
import xsf.data.Parameter;
import xsf.data.Sql;
import xsf.util.StringHelper;

/**
 * 时间对象工具类
 * 计算对应工作日、工作小时、真实天数、真实小时的时间
 */
public class AttendanceUtils {

    /**
     * Used by the static loader; a row counts only when both its own ROWSTATE and its group's
     * ROWSTATE are 1.
     */
    public static final String ALLHOLIDAYS = "SELECT H.HAPPEN_DATE,H.HOLIDAY_TYPE FROM G_HOLIDAY H INNER JOIN G_HOLIDAY_GROUP G ON G.ID=H.FID WHERE H.ROWSTATE="
            + 1 + " AND G.ROWSTATE=" + 1;
    private static final int WORK_DAY = 1; // 数据库枚举值1为工作日
    private static final int HOLIDAY = 2; // 数据库枚举值2为休息日
    /**
     * Filled once by the static block and only read afterwards; lookups use Date.equals, so the
     * exact millisecond values of these entries matter.
     */
    private static List<Date> holidaylist = new ArrayList<Date>();
    private static List<Date> worklist = new ArrayList<Date>();

    static {
        // Runs at class loading; if the query throws here, class initialization fails and no
        // method of this class can be used.
        Sql sql = new Sql(ALLHOLIDAYS);
        DataTable dt = DBManager.getDataTable(sql);
        parseHolidayResult(dt, holidaylist, worklist);
    }

    /**
     * 判断改天是否为工作日
     *
     * @param date
     * @return
     */
    public static boolean isWorkDay(Date date) {
        if (StringHelper.isNullOrEmpty(date)) {
            return false;
        }
        Calendar cal = initDate(date); // 以指定日期构造日历
        int day = cal.get(Calendar.DAY_OF_WEEK);
        String sqlString = "SELECT H.HAPPEN_DATE,H.HOLIDAY_TYPE FROM G_HOLIDAY H INNER JOIN G_HOLIDAY_GROUP G ON G.ID=H.FID WHERE H.ROWSTATE="
                + 1 + " AND G.ROWSTATE=" + 1 + " AND H.HAPPEN_DATE=?";
        Sql sql = new Sql(sqlString);
        sql.getParameters().add("HAPPEN_DATE", cal.getTime(), java.sql.Types.DATE);
        DataTable dt = DBManager.getDataTable(sql);
        // 存在节假日维护信息，按节假日维护处理
        if (dt.getRows().size() > 0) {
            // Only the first matching row decides, and any type other than 2 counts as a working
            // day.
            int holidayType = dt.getRow(0).getInt("HOLIDAY_TYPE");
            return holidayType == HOLIDAY ? false : true;
        }
        // 否则按周计算
        else {
            // With no table entry, Saturday and Sunday are off and every other weekday is worked.
            return day == Calendar.SUNDAY || day == Calendar.SATURDAY ? false : true;
        }
    }

    /**
     * 获取所需要的时间
     *
     * @param date
     * @param num           时间长度
     * @param type          int 时间长度单位。1：天，2：工作日，3：小时
     * @return
     */
    public static Date getDate(Date date, int num, int type) {

        // Types 1 and 3 delegate to DateFormatUtil, type 2 counts working days, and any other type
        // returns null.
        if (type == 1) {
            return DateFormatUtil.getDayAfterByDate(num, date);
        } else if (type == 2) {
            return getWorkDate(date, num);
        } else if (type == 3) {
            return DateFormatUtil.getBeForTimeHours(num, date);
        }
        return null;
    }

    /**
     * 获取当前日期偏移给定的工作日天数后所得到的工作日
     *
     * @param date 当前日期
     * @param num  天数，负值为向前偏移
     * @return
     */
    public static Date getWorkDate(Date date, int num) {
        Calendar cal = initDate(date); // 以指定日期构造日历
        // A zero offset returns the date itself, time of day kept, if the database check says it
        // is a working day, and null otherwise.
        if (num == 0) {
            return isWorkDay(date) ? cal.getTime() : null;
        }

        // index counts working days passed, and the start day never counts. Example with no table
        // entries: from Friday with num 1, Saturday and Sunday are skipped and Monday makes index
        // 1, so Monday at the same time of day is returned; num -1 from Monday returns the
        // previous Friday.
        int index = 0;
        int amount = 1;
        if (num < 0) {
            amount = -1;
            num = Math.abs(num);
        }
        while (index < num) {
            cal.add(Calendar.DATE, amount);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            if (isWorkDay(cal.getTime(), dayOfWeek)) {
                ++index;
            }
        }
        return cal.getTime();
    }

    /**
     * 指定日期是否为工作日
     *
     * @param date      指定日期
     * @param dayOfWeek 日期索引，周一为2
     * @return 工作日返回true，休息日返回false
     */
    private static boolean isWorkDay(Date date, int dayOfWeek) {
        if (date == null) {
            return false;
        }

        // 判断日期是否存在工作日列表中
        date = DateFormatUtil.parse(DateFormatUtil.format(date, DateFormatUtil.DATE_PATTERN), DateFormatUtil.DATE_PATTERN);
        // A date in worklist is worked even on a weekend, and this check comes before the holiday
        // list, so a date in both lists counts as worked.
        if (worklist.contains(date)) {
            return true;
        } else {
            // 判断日期是否为：周六、周日、节假日中的一种
            if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY
                    || holidaylist.contains(date)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取偏移后的工作时间
     *
     * @param date
     * @param offset float 偏移天数，小数部分为不足一天的部分。正值为未来，负值为过去
     * @return Date 偏移后的时间
     */
    public static Date getWorkTime(Date date, float offset) {
        if (date == null) {
            return null;
        }

        // 获取偏移的方向，true：负向，false：正向
        boolean isMinus = false;
        if (offset < 0) {
            isMinus = true;
        }

        // 获取偏移天数和偏移小时
        int integer = (int) offset;
        float decimal = offset % 1f;

        // 按天偏移
        Date d = date;
        if (integer != 0) {
            d = getWorkDate(date, integer); // 获取偏移后的日期，需要判断节假日
        }
        // 按小时偏移
        int minutes = getMinutes(decimal);
        int step = 1;
        if (isMinus) {
            step = -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // Only a nonzero minute part triggers the working-day check; a whole-number offset,
        // including 0, returns the shifted date without it.
        if (minutes != 0) {
            calendar.add(Calendar.MINUTE, minutes);
            // 判断是否为工作日，是则无需修改，否则按偏移方向逐日偏移
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            while (!isWorkDay(calendar.getTime(), dayOfWeek)) {
                // Steps whole days in the offset direction, keeping the time of day, until the
                // cached lists say working day. For example, -0.5 from Monday 08:00 lands on
                // Sunday 20:00, then steps back through Saturday to Friday 20:00.
                calendar.add(Calendar.DATE, step);
                dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            }
        }
        return calendar.getTime();
    }

    /**
     * 天（小数位）转为分钟
     *
     * @param num 天（小数位）
     * @return 分钟
     */
    private static int getMinutes(float num) {
        // Truncates toward zero, so 0.25 day is 360 minutes and any fraction of a minute is
        // dropped.
        return (int) (num * 24 * 60);
    }

    /**
     * 解析结果集，包括工作日和节假日
     *
     * @param data
     * @param holidaylist
     * @param worklist
     */
    private static void parseHolidayResult(DataTable data, List<Date> holidaylist, List<Date> worklist) {
        // Rows with a type other than 1 or 2 are ignored.
        if (data.getTotal() > 0) {
            for (DataRow row : data.getRows()) {
                if (WORK_DAY == row.getInt("HOLIDAY_TYPE")) {
                    worklist.add(row.getDate("HAPPEN_DATE"));
                } else if (HOLIDAY == row.getInt("HOLIDAY_TYPE")) {
                    holidaylist.add(row.getDate("HAPPEN_DATE"));
                }
            }
        }

    }

    /**
     * 生成日期工具类实例
     *
     * @param date 指定日期
     * @return
     */
    private static Calendar initDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private static LocalDate toLocalDate(Date date) {
        // Uses the JVM's default time zone, so the calendar day of a Date depends on that setting.
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /***
     * 根据开始日期与结束日期获取实际天数
     *
     * @param start
     * @param end
     * @return
     */
    public static int getDays(Date start, Date end) {
        // Counts only type 2 rows from start to end inclusive; weekends are not subtracted unless
        // they are stored as type 2.
        Sql sql = new Sql(
                "SELECT count(*) FROM G_HOLIDAY H INNER JOIN G_HOLIDAY_GROUP G ON G.ID=H.FID WHERE H.ROWSTATE="
                        + 1 + " AND G.ROWSTATE=" + 1
                        + "  and H.HAPPEN_DATE>=? and H.HAPPEN_DATE <=? and H.HOLIDAY_TYPE="
                        + HOLIDAY + "  ");
        sql.addParameter(new Parameter("HAPPEN_DATE", start, java.sql.Types.DATE));
        sql.addParameter(new Parameter("HAPPEN_DATE", end, java.sql.Types.DATE));
        // This is inclusive over calendar days, whatever the times of day: the same day for start
        // and end gives 1, and Monday to Friday gives 5.
        int days = (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end)) + 1;

        // Example: Monday to Sunday gives 7 days, and with one type 2 date inside, 6 is returned.
        // Integer.valueOf throws NumberFormatException if the field value is not numeric.
        return days - Integer.valueOf(DBManager.getFieldStringValue(sql));
    }

    /**
     * Prints the time half a day before now, which runs the negative-offset path of getWorkTime.
     */
    public static void main(String[] args) {
        System.out.println(AttendanceUtils.getWorkTime(new Date(), -0.5f));
    }
}
