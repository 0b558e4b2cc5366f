package cn.dalvaro.dreamweb.persistence.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.xform.entity.StickyNote;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xsf.data.DBManager;
import xsf.data.Sql;

class DataTableKitTest {

    @BeforeAll
    static void rows() {
        TestDb.clear("G_STICKY_NOTE");
        String insert = "insert into G_STICKY_NOTE (ID, FID, CONTENT, CREATE_USERID, CREATE_TIME) values (?, ?, ?, ?, ?)";
        TestDb.exec(insert, "n1", "F1", "first", "u1", "2024-05-06 07:08:09");
        TestDb.exec(insert, "n2", "F1", "second", "u2", "2024-05-06 08:00:00");
        TestDb.exec(insert, "n3", "F1", "third", "u1", "2024-05-07 09:00:00");
        TestDb.exec(insert, "n4", "F2", "other", "u1", "2024-05-05 10:00:00");
    }

    private static List<String> ids(List<StickyNote> notes) {
        return notes.stream().map(StickyNote::getId).collect(Collectors.toList());
    }

    @Test
    void selectedRowsBecomeEntitiesWithTheirValues() {
        Sql sql = new Sql("select * from g_sticky_note where ID in (");
        sql.setCommandText(sql.getCommandText() + SqlUtil.dealCondition("ID", "n3,n1", sql.getParameters()) + ") order by CREATE_TIME");
        List<StickyNote> notes = DataTableKit.parseList(DBManager.getDataTable(sql), StickyNote.class);
        assertEquals(Arrays.asList("n1", "n3"), ids(notes));
        StickyNote first = notes.get(0);
        assertEquals("F1", first.getFid());
        assertEquals("first", first.getContent());
        assertEquals("u1", first.getCreateUserId());
        assertEquals("2024-05-06 07:08:09", first.getCreateTime());
    }

    @Test
    void findPagesInTheOrderOfTheEntity() {
        StickyNote where = new StickyNote();
        where.setFid("F1");
        assertEquals(Arrays.asList("n2", "n3"), ids(DataEntityKit.find(where, 1, 2)));
        assertEquals("n1", DataEntityKit.findFirst(where).getId());
    }
}
