/*
 * Drives JdbcUtil against the test MySQL database: it builds a URL, opens a connection, runs
 * single and batched statements, checks that a failing batch leaves none of its rows, and then
 * looks up tables, primary keys and columns. Every row it writes has a CONFIG_CODE starting with
 * JDBC-, and those rows are deleted first.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.bean.MessageBean;
import cn.dalvaro.dreamweb.test.TestDb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import xsf.data.DBManager;
import xsf.data.Sql;
import xsf.data.dialect.MySQLDialect;

class JdbcUtilTest {

    @Test
    void statementsRunInOneTransactionAndTablesAreLookedUp() throws Exception {
        // The cleanup is needed for the single insert of JDBC-1 below to succeed on a rerun, so
        // that only the batch's second statement hits the duplicate key.
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE like 'JDBC-%'");
        // A null host gives the loopback address, and getUrl appends the character-encoding
        // parameter, as the expected string shows.
        String url = JdbcUtil.getUrl(null, 3306, "dreamweb");
        assertEquals("jdbc:mysql://127.0.0.1:3306/dreamweb?characterEncoding=UTF8", url);
        try (Connection conn = JdbcUtil.getConnection(url, "dreamweb", "dreamweb")) {
            assertEquals("Mysql", JdbcUtil.getDialect(conn));
            assertEquals("success", JdbcUtil.execute(conn, "insert into G_CONFIG values ('JDBC-1', 'a')").getType());
            // The batch inserts JDBC-2 and then JDBC-1 again. The second statement fails on the
            // key inserted just above, and the count below shows that JDBC-2 went with it.
            MessageBean failed = JdbcUtil.batchExecute(conn, Arrays.asList(
                    "insert into G_CONFIG values ('JDBC-2', 'b')", "insert into G_CONFIG values ('JDBC-1', 'again')"));
            assertEquals("error", failed.getType());
            assertTrue(failed.getMessage().contains("Duplicate"), failed.getMessage());
            // The count is read through DBManager rather than conn, so a result of 0 means the
            // JDBC-2 row was never committed.
            assertEquals(0, DBManager.getFieldLongValue(new Sql("select count(*) from G_CONFIG where CONFIG_CODE = 'JDBC-2'")));

            // mistakes: nothing to run, an empty statement
            assertEquals("待执行SQL为空", JdbcUtil.batchExecute(conn, Collections.emptyList()).getMessage());
            // An empty statement is reported in the returned message bean with type error, not
            // thrown.
            assertEquals("error", JdbcUtil.execute(conn, "").getType());

            // tableExist takes the dialect as an argument, and a missing table gives false rather
            // than an exception.
            assertTrue(JdbcUtil.tableExist("G_CONFIG", conn, new MySQLDialect()));
            assertFalse(JdbcUtil.tableExist("NO_SUCH_TABLE", conn, new MySQLDialect()));
        }
        // These lookups run after conn is closed and go through the source named default instead.
        ResultSet pk = JdbcUtil.getPKResultSetByTableName("default", "G_CONFIG");
        assertTrue(pk.next());
        assertEquals("CONFIG_CODE", pk.getString("COLUMN_NAME"));
        ResultSet columns = JdbcUtil.getColumnsResultSetByTableName("default", "G_CONFIG");
        List<String> names = new ArrayList<>();
        while (columns.next()) {
            names.add(columns.getString("COLUMN_NAME"));
        }
        // The list holds exactly two names in metadata order, so G_CONFIG must have only
        // CONFIG_CODE and CONFIG_VALUE.
        assertEquals(Arrays.asList("CONFIG_CODE", "CONFIG_VALUE"), names);
    }
}
