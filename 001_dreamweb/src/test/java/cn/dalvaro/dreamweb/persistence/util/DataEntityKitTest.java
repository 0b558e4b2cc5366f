/*
 * Exercises DataEntityKit and EntityDaoImpl against the test database: batch inserts built from
 * lists of entities, lookups by key, count, exists, findFirst, and the values returned when SQL or
 * a connection key is wrong. Each test starts with G_ORGANIZE and G_HOLIDAY emptied, so no rows
 * carry over from one test to the next. The nested classes map the same tables in other shapes: a
 * numeric key, a key inherited from a superclass, and a Date field.
 */
package cn.dalvaro.dreamweb.persistence.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;
import cn.dalvaro.dreamweb.persistence.dao.impl.EntityDaoImpl;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xsf.data.Sql;

class DataEntityKitTest {

    private final EntityDaoImpl dao = new EntityDaoImpl();

    @BeforeEach
    void clear() {
        // Clearing before each test, rather than after, also removes rows left by a test that
        // failed partway.
        TestDb.clear("G_ORGANIZE", "G_HOLIDAY");
    }

    /** An organisation known by a number. */
    @Table(name = "G_ORGANIZE")
    public static class NumberedOrg {
        /**
         * The key here is a Long, while Orginization reads the same ID column as a String, so a
         * row saved as 7 is found again with "7".
         */
        @PK
        @Column(name = "ID")
        public Long id;
        @Column(name = "ORG_NAME")
        public String orgName;
    }

    /** Its key is declared in the superclass. */
    @Table(name = "G_ORGANIZE")
    public static class Branch extends Orginization {
    }

    /** A day kept in a DATE column, its field of type Date with no type in the annotation. */
    @Table(name = "G_HOLIDAY")
    public static class Day {
        @PK
        @Column(name = "ID")
        public String id;
        @Column(name = "HAPPEN_DATE")
        public Date happenDate;
    }

    /**
     * Every row gets parent "root" and a name built from its id, so org("o2", 1) gives name "Org
     * o2" and show order 1.
     */
    private static Orginization org(String id, int showOrder) {
        Orginization org = new Orginization();
        org.setId(id);
        org.setFid("root");
        org.setOrgName("Org " + id);
        org.setShowOrder(showOrder);
        return org;
    }

    @Test
    void aBatchWritesEveryRowAndAFailingStatementRollsBackItsWholeUnit() {
        assertTrue(dao.execute(DataEntityKit.getBatchInserts(Arrays.asList(org("o1", 3), org("o2", 1), org("o3", 2)))));
        // With a null connection key and an empty entity as the condition, every row is counted,
        // so the three inserts give 3.
        assertEquals(3, DataEntityKit.count(null, new Orginization()));
        assertEquals(Integer.valueOf(3), DataEntityKit.findByPk("o1", Orginization.class).getShowOrder());
        assertEquals("Org o2", DataEntityKit.findByPk("o2", Orginization.class).getOrgName());

        // The second entity repeats key o1, so the batch fails and returns false; the next two
        // asserts show that o4 from the same batch was not kept and that o1 still has show order
        // 3, not 5.
        assertFalse(dao.batchSave(Arrays.asList(org("o4", 4), org("o1", 5))));
        assertNull(DataEntityKit.findByPk("o4", Orginization.class));
        assertEquals(Integer.valueOf(3), DataEntityKit.findByPk("o1", Orginization.class).getShowOrder());

        // models that leave different fields empty
        Orginization named = org("o6", 6);
        named.setUnitId("u6");
        Orginization bare = new Orginization();
        bare.setId("o7");
        // One batch mixes a full row, a row with an extra unit id and a row with only its id; each
        // row keeps its own values and leaves its empty fields null.
        assertTrue(dao.execute(DataEntityKit.getBatchInserts(Arrays.asList(org("o5", 5), named, bare))));
        assertEquals("u6", DataEntityKit.findByPk("o6", Orginization.class).getUnitId());
        assertEquals(Integer.valueOf(5), DataEntityKit.findByPk("o5", Orginization.class).getShowOrder());
        assertNull(DataEntityKit.findByPk("o7", Orginization.class).getOrgName());
    }

    @Test
    void entitiesOfOtherShapesAreWrittenAndFound() {
        NumberedOrg numbered = new NumberedOrg();
        numbered.id = 7L;
        numbered.orgName = "Seven";
        assertTrue(dao.save(numbered));
        assertEquals("Seven", DataEntityKit.findByPk("7", Orginization.class).getOrgName());

        Branch branch = new Branch();
        branch.setId("7");
        // Branch declares no fields of its own, so exists works through the key inherited from
        // Orginization and returns Boolean.TRUE for 7 and Boolean.FALSE for 8.
        assertEquals(Boolean.TRUE, DataEntityKit.exists(branch));
        branch.setId("8");
        assertEquals(Boolean.FALSE, DataEntityKit.exists(branch));

        // The row holds only a date, with no time of day.
        TestDb.exec("insert into G_HOLIDAY (ID, HAPPEN_DATE) values ('d1', '2024-05-06')");
        Day when = new Day();
        // The condition carries 10:30 on the same day and still matches d1, so the Date field is
        // compared with the DATE column by day.
        when.happenDate = new Date(java.sql.Timestamp.valueOf("2024-05-06 10:30:00").getTime());
        assertEquals("d1", DataEntityKit.findFirst(when).id);
    }

    @Test
    void mistakesGiveTheAnswersTheCallersTestFor() {
        assertTrue(dao.save(org("o1", 1)));
        Orginization where = new Orginization();
        where.setFid("root");
        // An unknown connection key makes find return null and count return -1, with no exception
        // thrown.
        assertNull(DataEntityKit.find("nokey", where, 0, 10));
        assertEquals(-1, DataEntityKit.count("nokey", where));
        // The misspelt WHERE makes execute return false, and the next line shows the row was left
        // unchanged.
        assertFalse(dao.execute(new Sql("update G_ORGANIZE set ORG_NAME = 'x' wher ID = 'o1'")));
        assertEquals("Org o1", DataEntityKit.findByPk("o1", Orginization.class).getOrgName());
        assertThrows(IllegalStateException.class, () -> DataEntityKit.findBySql(new Sql("select * form G_ORGANIZE"), Orginization.class));
        // the statement's own connection key is kept
        Sql elsewhere = new Sql("select * from G_ORGANIZE");
        // The statement names its own key "nokey", so findBySql throws even though the SQL text is
        // correct.
        elsewhere.setConnectionKey("nokey");
        assertThrows(IllegalStateException.class, () -> DataEntityKit.findBySql(elsewhere, Orginization.class));
    }
}
