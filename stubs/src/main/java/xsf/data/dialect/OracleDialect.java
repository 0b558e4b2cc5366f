// Stand-in for the maker's xsf library (not served by any registry): Oracle dialect.
package xsf.data.dialect;

public class OracleDialect extends Dialect {

	@Override
	public String getTableExistenceSql(String tableName) {
		return "select count(*) from user_tables where table_name = upper(" + quote(tableName) + ")";
	}

	@Override
	public String getLimitString(String sql, int offset, int limit) {
		return "select * from (select t.*, ROWNUM " + ROW_NUMBER_COLUMN + " from (" + sql + ") t where ROWNUM <= "
				+ ((long) offset + limit) + ") where " + ROW_NUMBER_COLUMN + " > " + offset;
	}
}
