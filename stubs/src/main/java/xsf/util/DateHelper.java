// Stand-in for the maker's xsf library (not served by any registry): date helpers.
package xsf.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

	/** date 为 null 时返回 null */
	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getToDayLongString() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}
}
