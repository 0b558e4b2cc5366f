/*
 * Wraps plain JDBC work: building MySQL URLs, opening and closing connections, running updates in
 * one transaction, naming the database dialect, checking table existence and reading key and
 * column metadata. Every execute overload ends in batchExecute, which reports failure in a
 * MessageBean instead of throwing. The metadata readers open a connection by key through
 * DBManager, adjust the table name's case with getTableName, and return a CachedRowSet copy.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.bean.MessageBean;
import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.p1000.util.SuperKit;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.data.DBManager;
import xsf.data.dialect.CloudDialect;
import xsf.data.dialect.DMDialect;
import xsf.data.dialect.Dialect;
import xsf.data.dialect.HGDialect;
import xsf.data.dialect.KingBase8Dialect;
import xsf.data.dialect.KingBaseDialect;
import xsf.data.dialect.MySQLDialect;
import xsf.data.dialect.OracleDialect;
import xsf.util.StringHelper;

public class JdbcUtil {

    private static Logger logger = LoggerFactory.getLogger(JdbcUtil.class);

    /**
     * 获取url
     * 
     * @param ip       默认127.0.0.1
     * @param port
     * @param database
     * @return
     */

    public static String getUrl(String ip, Object port, String database) {
        StringBuffer sb = new StringBuffer();
        sb.append("jdbc:mysql://");

        if (StringHelper.isNullOrEmpty(ip)) {
            sb.append("127.0.0.1");
        } else {
            sb.append(ip);
        }

        if (!StringHelper.isNullOrEmpty(port)) {
            sb.append(":").append(port);
        }

        if (!StringHelper.isNullOrEmpty(database)) {
            sb.append("/").append(database);
        }

        sb.append("?characterEncoding=UTF8");

        return sb.toString();
    }

    /**
     * 获取连接
     * 
     * @param url
     * @param userName
     * @param password
     * @return
     * @throws Exception
     */
    public static Connection getConnection(String url, String userName, String password) throws Exception {
        // Class.forName loads the MySQL driver class before DriverManager looks for a driver that
        // accepts the URL; if the driver jar is missing, this throws ClassNotFoundException.
        String driver = "com.mysql.jdbc.Driver";
        Class.forName(driver);
        return DriverManager.getConnection(url, userName, password);
    }

    public static void close(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 关闭链接
     * 
     * @param conn
     * @param rs
     * @param st
     */
    public static void close(Connection conn, ResultSet rs, Statement st) {
        // Closes in reverse order of creation: result set, statement, then connection. Each close
        // has its own try, so one failure still lets the later closes run, and any argument may be
        // null.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (st != null) {
            try {
                st.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行SQL(带事务)
     *
     * @param conn 链接
     * @param sql  sql
     * @return
     */
    public static MessageBean execute(Connection conn, String sql) {
        return execute(conn, sql, true);
    }

    public static MessageBean execute(Connection conn, String sql, boolean enableExeLog) {
        List<String> list = new ArrayList<>();
        list.add(sql);
        // Wraps the single statement in a one-element list so it gets batchExecute's transaction
        // and rollback handling.
        return batchExecute(conn, list, enableExeLog);
    }

    /**
     * 批量执行（带事务）
     * 
     * @param conn
     * @param sqlList
     * @return
     */
    public static MessageBean batchExecute(Connection conn, List<String> sqlList) {
        return batchExecute(conn, sqlList, true);
    }

    public static MessageBean batchExecute(Connection conn, List<String> sqlList, boolean enableExeLog) {
        // An empty list returns an error before the connection is touched, and a null list throws
        // NullPointerException here.
        if (sqlList.isEmpty()) {
            return SuperKit.error("待执行SQL为空");
        }

        boolean result;
        String msg = "";
        try {
            // With auto-commit off, all statements below form one transaction, and the connection
            // stays in this mode after return. If this call itself fails, the returned error has
            // an empty message because msg is still blank.
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            return SuperKit.error(msg);
        }
        StringBuilder sb = new StringBuilder();
        try (Statement statement = conn.createStatement()) {
            for (String sql : sqlList) {
                // Each statement is appended before it runs, so after a failure the logged text
                // ends with the statement that failed.
                sb.append("SQL:").append(sql).append(System.getProperty("line.separator"));
                statement.executeUpdate(sql);
            }
            // Commit runs only after every statement succeeded. Any exception, including one from
            // commit, leads to the rollback below, and the error message becomes the exception's
            // toString.
            conn.commit();
            result = true;
        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            msg = e.toString();
            result = false;
            if (enableExeLog) {
                logger.error(e.getMessage(), e);
            }
        }

        logger.info(sb.toString());

        if (result) {
            return SuperKit.success();
        } else {
            return SuperKit.error(msg);
        }
    }

    /**
     * 获取数据库类型
     * 
     * @param conn
     * @return
     */
    public static String getDialect(Connection conn) {
        String driverName = null;
        String url = "";
        try {
            if (conn != null) {
                // With a null connection the metadata step is skipped, and Dialect.getDialect
                // receives a null driver name and an empty URL.
                DatabaseMetaData db = conn.getMetaData();
                driverName = db.getDriverName().toUpperCase();
                url = db.getURL();
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
        Dialect dialect = Dialect.getDialect(driverName, url);

        String dialectString = "";
        // The first matching branch wins, so order matters only for an object that is an instance
        // of more than one of these types. An unmatched or null dialect yields an empty string.
        if (dialect instanceof MySQLDialect) {
            dialectString = "Mysql";
        } else if (dialect instanceof KingBase8Dialect) {
            dialectString = "KingBase8";
        } else if (dialect instanceof KingBaseDialect) {
            dialectString = "KingBase";
        } else if (dialect instanceof CloudDialect) {
            dialectString = "Cloud";
        } else if (dialect instanceof DMDialect) {
            dialectString = "DM";
        } else if (dialect instanceof OracleDialect) {
            dialectString = "Oracle";
        } else if (dialect instanceof HGDialect) {
            dialectString = "HG";
        }
        return dialectString;
    }

    /**
     * 检查表是否存在
     * 
     * @param tableName
     * @param conn
     * @param dialect
     * @return
     */
    public static boolean tableExist(String tableName, Connection conn, Dialect dialect) {
        boolean useExistenceSql = false;
        boolean kingBaseDialect = false;
        if (dialect != null && (dialect instanceof KingBase8Dialect || dialect instanceof KingBaseDialect)) {
            kingBaseDialect = true;
        }
        boolean exist = false;
        String sql = "";
        // There are three tests. KingBase dialects query USER_TABLES with a case-insensitive name
        // match, doubling any single quotes in the name. Other dialects use their own existence
        // SQL when they supply one. Otherwise the table is simply counted.
        if (kingBaseDialect) {
            useExistenceSql = true;
            sql = "select count(*) from USER_TABLES where lower(TABLE_NAME) = '"
                    + tableName.toLowerCase().replace("'", "''") + "'";
        } else if (dialect != null && StringUtil.isNotEmpty(dialect.getTableExistenceSql(tableName))) {
            sql = dialect.getTableExistenceSql(tableName);
            useExistenceSql = true;
        } else {
            // In this fallback the count is ignored: reaching the next step means the table
            // exists, and any error, such as a missing table, leaves exist false.
            sql = "select count(*) from " + tableName;
        }
        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.createStatement();
            rs = statement.executeQuery(sql);
            if (useExistenceSql) {
                if (rs.next()) {
                    // Existence queries return a count in the first column, so any value above
                    // zero means found, and no row means not found.
                    exist = rs.getInt(1) > 0;
                } else {
                    exist = false;
                }
            } else {
                exist = true;
            }
        } catch (Exception e) {
            logger.error("检查表是否存在，" + e.getMessage(), e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            // This commit runs whether the query succeeded or failed, ending the read's
            // transaction.
            try {
                conn.commit();
            } catch (SQLException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return exist;
    }

    /**
     * 根据表名获取主键信息
     * 
     * @param connectionKey
     * @param tableName
     * @return
     * @throws SQLException
     */
    public static ResultSet getPKResultSetByTableName(String connectionKey, String tableName) throws SQLException {
        Connection conn = DBManager.getConnection(connectionKey);
        DatabaseMetaData dbms = conn.getMetaData();
        String driverName = dbms.getDriverName().toUpperCase();
        String connUrl = dbms.getURL();
        Dialect dialect = Dialect.getDialect(driverName, connUrl);
        String selectTableName = getTableName(tableName, driverName, dialect);
        ResultSet rs = dbms.getPrimaryKeys(conn.getCatalog(), null, selectTableName);
        CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
        // populate copies every row into memory, so the connection can be closed next while the
        // caller still reads the returned set.
        crs.populate(rs);
        conn.close();
        return crs;
    }

    /**
     * 根据表名获取所有列信息
     * 
     * @param connectionKey
     * @param tableName
     * @return
     * @throws SQLException
     */
    public static ResultSet getColumnsResultSetByTableName(String connectionKey, String tableName)
            throws SQLException {
        Connection conn = DBManager.getConnection(connectionKey);
        DatabaseMetaData dbms = conn.getMetaData();
        String driverName = dbms.getDriverName().toUpperCase();
        String connUrl = dbms.getURL();
        Dialect dialect = Dialect.getDialect(driverName, connUrl);
        String selectTableName = getTableName(tableName, driverName, dialect);
        // Unlike the primary-key lookup, the schema and column patterns are "%", so columns come
        // from every schema with a matching table name.
        ResultSet rs = dbms.getColumns(conn.getCatalog(), "%", selectTableName, "%");
        CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
        crs.populate(rs);
        conn.close();
        return crs;
    }

    private static String getTableName(String tableName, String driverName, Dialect dialect) {
        // Expects driverName already upper-cased, as both callers supply it. Oracle names become
        // upper case; PostgreSQL, or a dialect whose lowerTableName is true, gives lower case. For
        // example, "Sys_User" becomes "SYS_USER" on Oracle and "sys_user" on PostgreSQL. dialect
        // may be null only when the driver name contains ORACLE or POSTGRESQL, because the ||
        // short-circuits.
        String selectTableName = tableName;
        if (driverName.indexOf("ORACLE") > -1) {
            selectTableName = tableName.toUpperCase();
        } else if (driverName.indexOf("POSTGRESQL") > -1 || dialect.lowerTableName()) {
            selectTableName = tableName.toLowerCase();
        }
        // Checked last, so when the config flag is set a KingBase driver always gets lower case,
        // whatever the branches above chose.
        if (SystemConfig.LOWER_CASE_TABLE_NAMES && driverName.indexOf("KINGBASE") > -1) {
            selectTableName = tableName.toLowerCase();
        }
        return selectTableName;
    }

    public static void main(String[] args) {
        System.out.println(getUrl(null, 3306, ""));
    }
}
