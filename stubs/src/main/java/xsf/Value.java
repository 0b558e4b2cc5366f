// Stand-in for the maker's xsf library (not served by any registry): lenient value conversions that never throw.
package xsf;

import java.math.BigDecimal;

public class Value {

	public static String getString(Object o) {
		return o == null ? null : o.toString();
	}

	/** "0012" 得 12；null 或无法转换时返回 0 */
	public static int getInt(Object o) {
		Integer i = getInteger(o);
		return i == null ? 0 : i;
	}

	/** 无法转换时返回 null */
	public static Integer getInteger(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o instanceof Boolean) {
			return ((Boolean) o) ? 1 : 0;
		}
		if (o == null) {
			return null;
		}
		try {
			return new BigDecimal(o.toString().trim()).intValue();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "true" 或 "1"（不区分大小写）为 true，其余为 false */
	public static boolean getBoolean(Object o) {
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		if (o == null) {
			return false;
		}
		String s = o.toString().trim();
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}
}
