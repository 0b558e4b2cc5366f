// Stand-in for the maker's xsf library (not served by any registry): the columns of a result, in select order, keyed by upper-case name.
package xsf.data.mapping;

import java.util.LinkedHashMap;
import java.util.Locale;

public class ColumnCollection extends LinkedHashMap<String, Column> {

	private static final long serialVersionUID = 1L;

	public static String key(String name) {
		return name == null ? null : name.toUpperCase(Locale.ROOT);
	}

	/** 同名列以第一列为准 */
	public void add(Column column) {
		putIfAbsent(key(column.getName()), column);
	}

	/** 不区分大小写查找 */
	public Column find(String name) {
		return get(key(name));
	}
}
