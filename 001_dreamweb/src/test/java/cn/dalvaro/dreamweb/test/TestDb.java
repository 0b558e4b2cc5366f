/*
 * Runs single parameterized update statements on the "default" DBManager connection, opening and
 * closing a connection for each call; clear deletes every row of each named table in turn.
 */
package cn.dalvaro.dreamweb.test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import xsf.data.DBManager;

/**
 * Test-only: writes test rows into MariaDB (connection key "default").
 */
public final class TestDb {
    private TestDb() {
    }

    /**
     * Each arg binds to the next ? placeholder, counting from 1, and the result is the affected
     * row count; a SQLException is rethrown unchecked, with the SQL as its message.
     */
    public static int exec(String sql, Object... args) {
        try (Connection conn = DBManager.getConnection("default");
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** Empties the given tables. */
    public static void clear(String... tables) {
        for (String table : tables) {
            // Table names are joined into the SQL text because JDBC cannot bind identifiers as
            // parameters.
            exec("delete from " + table);
        }
    }
}
