// Stand-in for the maker's xsf library (not served by any registry): one row of a DataTable; columns found by name, ignoring case.
package xsf.data;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import xsf.data.mapping.Column;

public class DataRow {

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private final DataTable table;
	private final Object[] values;

	public DataRow(DataTable table, Object[] values) {
		this.table = table;
		this.values = values;
	}

	public DataTable getTable() {
		return table;
	}

	/** 原始值；没有该列时返回 null */
	public Object get(String column) {
		Column c = table.getColumns().find(column);
		return c == null ? null : values[c.getIndex()];
	}

	/** 数字为普通写法（"3"），日期时间为 yyyy-MM-dd HH:mm:ss，日期为 yyyy-MM-dd；NULL 为 null */
	public String getString(String column) {
		return toString(get(column));
	}

	public int getInt(String column) {
		BigDecimal n = toNumber(get(column));
		return n == null ? 0 : n.intValue();
	}

	public long getLong(String column) {
		BigDecimal n = toNumber(get(column));
		return n == null ? 0L : n.longValue();
	}

	public double getDouble(String column) {
		BigDecimal n = toNumber(get(column));
		return n == null ? 0D : n.doubleValue();
	}

	/** 日期值原样返回，字符串按 yyyy-MM-dd[ HH:mm[:ss]] 解析；无法解析时返回 null */
	public Date getDate(String column) {
		Object o = get(column);
		if (o instanceof Date) {
			return (Date) o;
		}
		if (o == null) {
			return null;
		}
		String s = o.toString().trim();
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		return null;
	}

	static String toString(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof java.sql.Timestamp) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) o);
		}
		if (o instanceof java.sql.Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) o);
		}
		if (o instanceof java.sql.Time) {
			return new SimpleDateFormat("HH:mm:ss").format((Date) o);
		}
		if (o instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) o);
		}
		if (o instanceof BigDecimal) {
			return ((BigDecimal) o).toPlainString();
		}
		if (o instanceof Double || o instanceof Float) {
			double d = ((Number) o).doubleValue();
			return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : o.toString();
		}
		if (o instanceof byte[]) {
			return new String((byte[]) o, StandardCharsets.UTF_8);
		}
		return o.toString();
	}

	static BigDecimal toNumber(Object o) {
		if (o instanceof BigDecimal) {
			return (BigDecimal) o;
		}
		if (o instanceof Double || o instanceof Float) {
			return BigDecimal.valueOf(((Number) o).doubleValue());
		}
		if (o instanceof Number) {
			return new BigDecimal(o.toString());
		}
		if (o instanceof Boolean) {
			return ((Boolean) o) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		if (o == null) {
			return null;
		}
		try {
			return new BigDecimal(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
