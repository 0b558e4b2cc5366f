// Stand-in for the maker's xsf library (not served by any registry): database dialect (paging, table existence, identifier case).
package xsf.data.dialect;

public abstract class Dialect {

	/** Oracle 类分页外包一层时加的行号列，读结果时去掉 */
	public static final String ROW_NUMBER_COLUMN = "RN__";

	/**
	 * 按驱动名（大写，可为 null）和 JDBC URL（可为空串）识别方言；都不认识时返回通用方言（LIMIT/OFFSET），不返回 null
	 */
	public static Dialect getDialect(String driverName, String jdbcUrl) {
		String d = driverName == null ? "" : driverName.toUpperCase();
		String u = jdbcUrl == null ? "" : jdbcUrl.toLowerCase();
		if (d.contains("MYSQL") || d.contains("MARIADB") || u.startsWith("jdbc:mysql:") || u.startsWith("jdbc:mariadb:")) {
			return new MySQLDialect();
		}
		if (d.contains("KINGBASE") || u.startsWith("jdbc:kingbase")) {
			return d.contains("8") || u.startsWith("jdbc:kingbase8:") ? new KingBase8Dialect() : new KingBaseDialect();
		}
		if (d.contains("HIGHGO") || u.startsWith("jdbc:highgo:")) {
			return new HGDialect();
		}
		if (d.startsWith("DM") || u.startsWith("jdbc:dm:")) {
			return new DMDialect();
		}
		if (d.contains("ORACLE") || u.startsWith("jdbc:oracle:")) {
			return new OracleDialect();
		}
		return new Dialect() {
		};
	}

	/** 返回一个计数的查询（大于 0 表示表存在）；空串表示由调用方直接查表 */
	public String getTableExistenceSql(String tableName) {
		return "";
	}

	/** 数据库是否以小写保存未加引号的表名 */
	public boolean lowerTableName() {
		return false;
	}

	/** 分页：跳过 offset 行，最多取 limit 行 */
	public String getLimitString(String sql, int offset, int limit) {
		return sql + " LIMIT " + limit + " OFFSET " + offset;
	}

	protected static String quote(String s) {
		return "'" + s.replace("'", "''") + "'";
	}
}
