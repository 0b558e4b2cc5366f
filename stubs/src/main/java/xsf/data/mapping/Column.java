// Stand-in for the maker's xsf library (not served by any registry): a result column.
package xsf.data.mapping;

public class Column {

	private final String name;
	private final int dbType;
	/** 在行数据中的位置 */
	private final int index;

	public Column(String name, int dbType, int index) {
		this.name = name;
		this.dbType = dbType;
		this.index = index;
	}

	/** 驱动返回的列标签 */
	public String getName() {
		return name;
	}

	/** java.sql.Types 代码 */
	public int getDbType() {
		return dbType;
	}

	public int getIndex() {
		return index;
	}
}
