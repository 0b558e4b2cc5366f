/*
 * Tests turning query results into entities with DataTableKit, paging with DataEntityKit.find,
 * filling primitive fields, and the public-range condition SqlUtil builds from the user in the
 * session. Four sticky notes are inserted once before all tests and only read afterwards, so these
 * tests can run in any order. The other tests delete and then insert their own rows in G_ORGANIZE
 * and G_CODE.
 */
package cn.dalvaro.dreamweb.persistence.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.module.xform.entity.StickyNote;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import xsf.data.DBManager;
import xsf.data.Sql;

class DataTableKitTest {

    @BeforeAll
    static void rows() {
        TestDb.clear("G_STICKY_NOTE");
        // n1, n2 and n3 belong to F1 and n4 to F2; by CREATE_TIME the order is n4, n1, n2, n3.
        String insert = "insert into G_STICKY_NOTE (ID, FID, CONTENT, CREATE_USERID, CREATE_TIME) values (?, ?, ?, ?, ?)";
        TestDb.exec(insert, "n1", "F1", "first", "u1", "2024-05-06 07:08:09");
        TestDb.exec(insert, "n2", "F1", "second", "u2", "2024-05-06 08:00:00");
        TestDb.exec(insert, "n3", "F1", "third", "u1", "2024-05-07 09:00:00");
        TestDb.exec(insert, "n4", "F2", "other", "u1", "2024-05-05 10:00:00");
    }

    /** An organisation read into primitive fields. */
    public static class Ranked {
        @PK
        @Column(name = "ID")
        public String id;
        @Column(name = "SHOW_ORDER")
        public double showOrder;
        @Column(name = "ORG_LEVEL")
        public float level;
        @Column(name = "IS_UNIT")
        public boolean unit;
    }

    private static List<String> ids(List<StickyNote> notes) {
        return notes.stream().map(StickyNote::getId).collect(Collectors.toList());
    }

    @Test
    void selectedRowsBecomeEntitiesWithTheirValues() {
        Sql sql = new Sql("select * from g_sticky_note where ID in (");
        // dealCondition adds the values for "n3,n1" to the statement's parameters and returns the
        // SQL text for them; that text is placed inside the IN list, and ordering by CREATE_TIME
        // puts n1 (07:08) before n3.
        sql.setCommandText(sql.getCommandText() + SqlUtil.dealCondition("ID", "n3,n1", sql.getParameters()) + ") order by CREATE_TIME");
        List<StickyNote> notes = DataTableKit.parseList(DBManager.getDataTable(sql), StickyNote.class);
        assertEquals(Arrays.asList("n1", "n3"), ids(notes));
        StickyNote first = notes.get(0);
        assertEquals("F1", first.getFid());
        assertEquals("first", first.getContent());
        assertEquals("u1", first.getCreateUserId());
        // The timestamp column comes back as a String in yyyy-MM-dd HH:mm:ss form.
        assertEquals("2024-05-06 07:08:09", first.getCreateTime());
    }

    @Test
    void findPagesInTheOrderOfTheEntity() {
        StickyNote where = new StickyNote();
        where.setFid("F1");
        // F1's notes come in the order n1, n2, n3, and find(where, 1, 2) returns n2 and n3, so the
        // first number is a zero-based row offset and the second a row count.
        assertEquals(Arrays.asList("n2", "n3"), ids(DataEntityKit.find(where, 1, 2)));
        assertEquals("n1", DataEntityKit.findFirst(where).getId());
    }

    @Test
    void primitiveFieldsTakeTheirValues() {
        TestDb.exec("delete from G_ORGANIZE where ID = 'r1'");
        // The numbers 3 and 2 become 3.0 and 2.0f, and IS_UNIT 1 becomes true.
        TestDb.exec("insert into G_ORGANIZE (ID, SHOW_ORDER, ORG_LEVEL, IS_UNIT) values ('r1', 3, 2, 1)");
        Ranked ranked = DataTableKit.parseFirstObject(DBManager.getDataTable(new Sql("select * from G_ORGANIZE where ID = 'r1'")), Ranked.class);
        assertEquals(3.0, ranked.showOrder);
        assertEquals(2.0f, ranked.level);
        assertTrue(ranked.unit);
    }

    @Test
    void codesOfTheSecondRangeAreSeenByTheirUnitOrDepartmentOnly() {
        TestDb.exec("delete from G_CODE where FID = 'RANGE'");
        String insert = "insert into G_CODE (ID, FID, PUBLIC_RANGE, AUTHORIZED_UNIT) values (?, 'RANGE', ?, ?)";
        // pr1 has range 1 and no unit; pr2, pr3 and pr4 have range 2 with the unit lists u0,u1,
        // then d1, then u2; pr5 has range 3 with d1.
        TestDb.exec(insert, "pr1", 1, null);
        TestDb.exec(insert, "pr2", 2, "u0,u1");
        TestDb.exec(insert, "pr3", 2, "d1");
        TestDb.exec(insert, "pr4", 2, "u2");
        TestDb.exec(insert, "pr5", 3, "d1");
        User user = new User();
        user.setCurrentUnitId("u1");
        user.setCurrentDepartId("d1");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.getSession().setAttribute(WebConstants.LOCAL_CLINET_USER, user);
        // The range condition takes the user from the current request's session, so a mock request
        // with the user is bound to this thread.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            Sql sql = new Sql("select ID from G_CODE where FID = 'RANGE'" + SqlUtil.buildCodePublicRangeSql("") + " order by ID");
            List<String> seen = DBManager.getDataTable(sql).getRows().stream().map(r -> r.getString("ID")).collect(Collectors.toList());
            // With unit u1 and department d1 the user sees pr1, pr2 through u1 and pr3 through d1;
            // pr4 lists neither, and pr5 is left out because its range is 3, even though it lists
            // d1.
            assertEquals(Arrays.asList("pr1", "pr2", "pr3"), seen);
        } finally {
            // Unbinding the request keeps the mock user from reaching later tests run on the same
            // thread.
            RequestContextHolder.resetRequestAttributes();
        }
    }
}
