// Stand-in for the maker's xsf library (not served by any registry): HighGo dialect (PostgreSQL-compatible).
package xsf.data.dialect;

public class HGDialect extends Dialect {

	@Override
	public String getTableExistenceSql(String tableName) {
		return "select count(*) from information_schema.tables where table_schema = current_schema() and table_name = lower("
				+ quote(tableName) + ")";
	}

	@Override
	public boolean lowerTableName() {
		return true;
	}
}
