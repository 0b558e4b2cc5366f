// Stand-in for the maker's xsf library (not served by any registry): MySQL / MariaDB dialect.
package xsf.data.dialect;

public class MySQLDialect extends Dialect {

	@Override
	public String getTableExistenceSql(String tableName) {
		return "select count(*) from information_schema.tables where table_schema = database() and lower(table_name) = lower("
				+ quote(tableName) + ")";
	}

	/** MariaDB 以 lower_case_table_names=1 运行，表名以小写保存 */
	@Override
	public boolean lowerTableName() {
		return true;
	}
}
