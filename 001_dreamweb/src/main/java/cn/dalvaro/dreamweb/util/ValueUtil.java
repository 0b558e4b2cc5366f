/*
 * Converts loosely typed values into int, Integer, boolean, long, float, double, String and Date.
 * Null or empty text yields the caller's default, and text that fails to parse also yields the
 * default. Each getter works on obj.toString(), so a number, a string or any object with a numeric
 * toString is accepted.
 */
package cn.dalvaro.dreamweb.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueUtil {
	public static String getString(Object obj) {
		return StringUtil.nullToEmpty(obj);
	}

	public static int getInt(Object obj) {
		return getInt(obj, 0);
	}

	public static int getInt(Object obj, int defaultValue) {
		int ret = defaultValue;
		// The empty check uses toString(), so an object whose text is "" is treated like null.
		if (obj == null || obj.toString().length() == 0) {
			ret = defaultValue;
		} else {
			try {
				ret = Integer.valueOf(obj.toString());
			} catch (Exception e) {
				ret = defaultValue;
			}
		}
		return ret;
	}

	public static Integer getIntegerIfExists(Object obj, int defaultValue) {
		int ret = defaultValue;
		if (obj == null || obj.toString().length() == 0) {
			// Unlike getInt, missing input returns null, and the default is used only for
			// unparsable text.
			return null;
		} else {
			try {
				ret = Integer.valueOf(obj.toString());
			} catch (Exception e) {
				ret = defaultValue;
			}
			return ret;
		}
	}

	public static Boolean getBoolean(Object obj) {
		return getBoolean(obj, false);
	}

	public static Boolean getBoolean(Object obj, Boolean defaultValue) {
		Boolean ret = defaultValue;
		if (obj == null || obj.toString().length() == 0) {
			ret = defaultValue;
		} else {
			// "1", "true" in any case, and the Chinese word for "yes" count as true.
			if ("1".equals(obj.toString()) || "true".equalsIgnoreCase(obj.toString())
					|| "是".equals(obj.toString())) {
				ret = true;
			} else {
				// Boolean.valueOf returns false for any other text, so the default applies only to
				// null or empty input, never to text such as "yes".
				ret = Boolean.valueOf(obj.toString());
			}
		}
		return ret;
	}

	public static long getLong(Object obj) {
		return getLong(obj, 0);
	}

	public static long getLong(Object obj, long defaultValue) {
		if (obj == null || obj.toString().length() == 0) {
			return defaultValue;
		}
		// A Long is returned as is, and a Date becomes its epoch milliseconds, before the text
		// parse is tried.
		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}
		if (obj instanceof Date) {
			return ((Date) obj).getTime();
		}
		try {
			return Long.valueOf(obj.toString());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Boxes the float result, unlike the other single-argument getters.
	 */
	public static Float getFloat(Object obj) {
		return getFloat(obj, 0);
	}

	public static float getFloat(Object obj, float defaultValue) {
		if (obj == null || obj.toString().length() == 0) {
			return defaultValue;
		}
		if (obj instanceof Float) {
			return ((Float) obj).floatValue();
		}
		try {
			return Float.valueOf(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public static double getDouble(Object obj) {
		return getDouble(obj, 0);
	}

	public static double getDouble(Object obj, double defaultValue) {
		if (obj == null || obj.toString().length() == 0) {
			return defaultValue;
		}

		try {
			return Double.valueOf(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public static Date getDate(Object value) {
		return getDate(value, null);
	}

	public static Date getDate(Object value, Date defaultValue) {
		// A blank string returns the default; a Date is returned as is, and a Long is read as
		// epoch milliseconds.
		if (value == null || StringUtil.isBlank(value.toString())) {
			return defaultValue;
		}
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Long) {
			return new Date((Long) value);
		}
		String s = value.toString();
		DateFormat sdf = null;
		// Text containing "GMT" after its first character is read in the English pattern that
		// Date.toString() produces.
		if (s.indexOf("GMT") > 0) {
			sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
		} else {
			// Everything from the first '.' onward is dropped, so fractional seconds never reach
			// the pattern.
			if (s.indexOf(".") > 0) {
				s = s.substring(0, s.indexOf("."));
			}
			String format = "yyyy-MM-dd";
			if (s.indexOf("/") > 0) {
				format = "yyyy/MM/dd";
			}
			// The number of ':'-separated pieces picks the time part: 2 pieces add " HH:mm", 3
			// pieces add " HH:mm:ss", and any other count leaves the pattern date-only.
			int len = s.split(":").length;
			if (len == 2) {
				format = format + " HH:mm";
			} else if (len == 3) {
				format = format + " HH:mm:ss";
			}

			// Exactly four digits, '-', then two digits switches to "yyyy-MM", and exactly four
			// digits alone switches to "yyyy"; both checks replace the pattern chosen above.
			String pattern = "^[0-9]{4}-[0-9]{2}$";
			Pattern r = Pattern.compile(pattern);
			Matcher m = r.matcher(s);
			boolean isYearMonthPattern = m.find();

			if (isYearMonthPattern) {
				format = "yyyy-MM";
			}

			if (!isYearMonthPattern) {
				String yearPatternStr = "^[0-9]{4}$";
				Pattern yearPattern = Pattern.compile(yearPatternStr);
				Matcher yearM = yearPattern.matcher(s);
				if (yearM.find()) {
					format = "yyyy";
				}
			}
			sdf = new SimpleDateFormat(format);
		}

		try {
			return sdf.parse(s);
		} catch (ParseException e) {
			// A parse failure is printed and returns the default instead of throwing.
			e.printStackTrace();
			return defaultValue;
		}
	}
}
