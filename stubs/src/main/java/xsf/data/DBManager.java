// Stand-in for the maker's xsf library (not served by any registry): the JDBC data layer (plain DriverManager connections per connection key).
package xsf.data;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.Config;
import xsf.data.dialect.Dialect;
import xsf.data.mapping.Column;
import xsf.data.mapping.ColumnCollection;

public class DBManager {

	private static final Logger logger = LoggerFactory.getLogger(DBManager.class);

	/** 每个连接名的方言，首次连接时识别 */
	private static final Map<String, Dialect> DIALECTS = new ConcurrentHashMap<String, Dialect>();

	public static DataTable getDataTable(Sql sql) {
		return query(sql, -1, -1);
	}

	public static DataTable getDataTable(String sql) {
		return query(new Sql(sql), -1, -1);
	}

	/** 分页查询：start 为跳过的行数（从 0 开始），count 为最多行数 */
	public static DataTable getDataTable(Sql sql, int start, int count) {
		return query(sql, start, count);
	}

	public static DataTable getDataTable(String sql, int start, int count) {
		return query(new Sql(sql), start, count);
	}

	/** 第一行第一列的字符串值；没有行或值为 NULL 时返回 null */
	public static String getFieldStringValue(Sql sql) {
		return DataRow.toString(firstValue(sql));
	}

	public static String getFieldStringValue(String sql) {
		return getFieldStringValue(new Sql(sql));
	}

	/** 第一行第一列的 long 值；没有行或值为 NULL 时返回 0 */
	public static long getFieldLongValue(Sql sql) {
		BigDecimal n = DataRow.toNumber(firstValue(sql));
		return n == null ? 0L : n.longValue();
	}

	/** 执行一条语句（多组参数时批量执行）；成功返回 true，SQL 出错、sql 为 null 或无语句时返回 false */
	public static boolean execute(Sql sql) {
		if (sql == null || sql.isEmpty()) {
			return false;
		}
		CommandCollection cc = new CommandCollection();
		cc.add(sql);
		return execute(cc);
	}

	/** 在一个事务中执行全部语句（每个连接名一个连接），任一失败则全部回滚；跳过 null 元素 */
	public static boolean execute(CommandCollection cc) {
		if (cc == null) {
			return false;
		}
		Map<String, Connection> conns = new LinkedHashMap<String, Connection>();
		Sql current = null;
		try {
			for (Sql sql : cc) {
				if (sql == null) {
					continue;
				}
				current = sql;
				String key = key(sql.getConnectionKey());
				Connection conn = conns.get(key);
				if (conn == null) {
					conn = getConnection(key);
					conns.put(key, conn);
					conn.setAutoCommit(false);
				}
				try (PreparedStatement ps = conn.prepareStatement(sql.getCommandText())) {
					List<ParameterCollection> sets = sql.getParameterSets();
					if (sets.size() > 1) {
						for (ParameterCollection pc : sets) {
							bind(ps, pc);
							ps.addBatch();
						}
						ps.executeBatch();
					} else {
						bind(ps, sets.isEmpty() ? null : sets.get(0));
						ps.executeUpdate();
					}
				}
			}
			for (Connection conn : conns.values()) {
				conn.commit();
			}
			return true;
		} catch (Exception e) {
			logger.error("SQL执行失败: " + current + " : " + e.getMessage(), e);
			for (Connection conn : conns.values()) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					logger.error(e1.getMessage(), e1);
				}
			}
			return false;
		} finally {
			for (Connection conn : conns.values()) {
				close(conn);
			}
		}
	}

	/** 按连接名新开一个连接（null 或空为默认连接），由调用方关闭 */
	public static Connection getConnection(String connectionKey) throws SQLException {
		String key = key(connectionKey);
		Properties dic = Config.getConectionDictionary(key);
		if (dic == null || dic.getProperty("url") == null) {
			throw new SQLException("没有数据库连接配置: " + key);
		}
		String driver = dic.getProperty("driver");
		if (driver != null && !driver.isEmpty()) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				throw new SQLException("找不到数据库驱动: " + driver, e);
			}
		}
		Properties info = new Properties();
		if (dic.getProperty("user") != null) {
			info.setProperty("user", dic.getProperty("user"));
		}
		if (dic.getProperty("password") != null) {
			info.setProperty("password", dic.getProperty("password"));
		}
		return DriverManager.getConnection(dic.getProperty("url"), info);
	}

	private static String key(String connectionKey) {
		return connectionKey == null || connectionKey.isEmpty() ? Config.CONNECTION_KEY : connectionKey;
	}

	private static Object firstValue(Sql sql) {
		DataTable dt = query(sql, -1, -1);
		if (dt.getRowCount() == 0 || dt.getColumns().isEmpty()) {
			return null;
		}
		return dt.getRow(0).get(dt.getColumns().values().iterator().next().getName());
	}

	/** 查询并读出全部行后关闭连接；出错时记录 SQL 并抛出 IllegalStateException */
	private static DataTable query(Sql sql, int start, int count) {
		if (sql == null || sql.isEmpty()) {
			throw new IllegalStateException("SQL为空");
		}
		String key = key(sql.getConnectionKey());
		try (Connection conn = getConnection(key)) {
			String text = sql.getCommandText();
			if (start >= 0 && count >= 0) {
				text = dialect(key, conn).getLimitString(text, start, count);
			}
			try (PreparedStatement ps = conn.prepareStatement(text)) {
				List<ParameterCollection> sets = sql.getParameterSets();
				bind(ps, sets.isEmpty() ? null : sets.get(0));
				try (ResultSet rs = ps.executeQuery()) {
					return read(rs);
				}
			}
		} catch (SQLException e) {
			logger.error("SQL查询失败: " + sql + " : " + e.getMessage(), e);
			throw new IllegalStateException("SQL查询失败: " + e.getMessage(), e);
		}
	}

	private static Dialect dialect(String key, Connection conn) throws SQLException {
		Dialect dialect = DIALECTS.get(key);
		if (dialect == null) {
			DatabaseMetaData md = conn.getMetaData();
			dialect = Dialect.getDialect(md.getDriverName().toUpperCase(), md.getURL());
			DIALECTS.put(key, dialect);
		}
		return dialect;
	}

	/** 按值的 Java 类型绑定；sqlType 仅作提示（DATE 的日期绑为 java.sql.Date，数值类型的数字串绑为数字） */
	private static void bind(PreparedStatement ps, ParameterCollection pc) throws SQLException {
		if (pc == null) {
			return;
		}
		int i = 1;
		for (Parameter p : pc) {
			Object v = p.getValue();
			int type = p.getType();
			if (v == null) {
				ps.setNull(i, Types.NULL);
			} else if (v instanceof java.util.Date && !(v instanceof java.sql.Date || v instanceof java.sql.Timestamp
					|| v instanceof java.sql.Time)) {
				long ms = ((java.util.Date) v).getTime();
				ps.setObject(i, type == Types.DATE ? new java.sql.Date(ms) : new java.sql.Timestamp(ms));
			} else if (v instanceof String) {
				BigDecimal n = isNumericType(type) ? DataRow.toNumber(v) : null;
				if (n != null) {
					ps.setBigDecimal(i, n);
				} else {
					ps.setString(i, (String) v);
				}
			} else if (v instanceof Number || v instanceof Boolean || v instanceof byte[] || v instanceof java.util.Date
					|| v instanceof java.time.temporal.Temporal) {
				ps.setObject(i, v);
			} else {
				ps.setString(i, v.toString());
			}
			i++;
		}
	}

	private static boolean isNumericType(int type) {
		return type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER || type == Types.BIGINT
				|| type == Types.SMALLINT || type == Types.TINYINT || type == Types.DOUBLE || type == Types.FLOAT
				|| type == Types.REAL;
	}

	private static DataTable read(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		ColumnCollection columns = new ColumnCollection();
		List<Integer> from = new ArrayList<Integer>();
		for (int c = 1; c <= md.getColumnCount(); c++) {
			String label = md.getColumnLabel(c);
			if (Dialect.ROW_NUMBER_COLUMN.equalsIgnoreCase(label)) {
				continue;
			}
			columns.add(new Column(label, md.getColumnType(c), from.size()));
			from.add(c);
		}
		DataTable dt = new DataTable(columns);
		while (rs.next()) {
			Object[] values = new Object[from.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = readValue(rs, from.get(i), md.getColumnType(from.get(i)));
			}
			dt.getRows().add(new DataRow(dt, values));
		}
		return dt;
	}

	private static Object readValue(ResultSet rs, int c, int type) throws SQLException {
		Object v;
		switch (type) {
		case Types.TIMESTAMP:
			v = rs.getTimestamp(c);
			break;
		case Types.DATE:
			v = rs.getDate(c);
			break;
		case Types.TIME:
			v = rs.getTime(c);
			break;
		default:
			v = rs.getObject(c);
		}
		if (v instanceof Clob) {
			Clob clob = (Clob) v;
			v = clob.getSubString(1, (int) clob.length());
		} else if (v instanceof Blob) {
			Blob blob = (Blob) v;
			v = blob.getBytes(1, (int) blob.length());
		}
		return v;
	}

	private static void close(Connection conn) {
		try {
			conn.close();
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
		}
	}
}
