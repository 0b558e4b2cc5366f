/*
 * Exercises EntityDao through annotated entities: saving, finding by key, full and not-null
 * updates, counting and paged finding by an example entity, deletes and a logical delete. The
 * three tables are emptied once for the class, and the round trip runs as one long sequence, so
 * each step depends on the rows the earlier steps left.
 */
package cn.dalvaro.dreamweb.persistence.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;
import cn.dalvaro.dreamweb.bean.CommonBean;
import cn.dalvaro.dreamweb.persistence.dao.EntityDao;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.metadata.entity.ModuleMetaData;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xsf.data.DBManager;
import xsf.data.Sql;

class EntityDaoImplTest {

    /**
     * Shared by both tests and looked up once in clear.
     */
    static EntityDao dao;

    @BeforeAll
    static void clear() {
        TestDb.clear("G_ORGANIZE", "G_MODULE_METADATA", "G_STICKY_NOTE");
        dao = TestContext.bean(EntityDao.class);
    }

    static Orginization org(String id, String name, String unitId) {
        Orginization org = new Orginization();
        org.setId(id);
        org.setOrgName(name);
        org.setUnitId(unitId);
        org.setShowOrder(1);
        return org;
    }

    /**
     * A minimal entity: CommonBean supplies the create time, and ID is the only column declared
     * here.
     */
    @Table(name = "G_STICKY_NOTE")
    public static class Note extends CommonBean {
        @PK
        @Column(name = "ID")
        private String id;
    }

    @Test
    void savedCreateTimeKeepsTheTimeOfDay() {
        Note note = new Note();
        // Saved without an id.
        assertTrue(dao.save(note));
        long stored = DBManager.getDataTable("select CREATE_TIME from G_STICKY_NOTE").getRow(0).getDate("CREATE_TIME").getTime();
        // The stored time must be within a second of the in-memory one; a date-only column would
        // lose the hours.
        assertTrue(Math.abs(note.getCreateTime().getTime() - stored) < 1000, "stored " + new java.util.Date(stored));
    }

    @Test
    void annotatedEntityRoundTrip() {
        assertTrue(dao.save(org("o1", "One", "u1")));
        assertTrue(dao.save(org("o2", "Two", "u1")));
        assertTrue(dao.save(org("o3", "Three", "u1")));
        assertEquals(1, dao.findByPk("o1", Orginization.class).getShowOrder());

        Orginization rename = new Orginization();
        rename.setId("o1");
        rename.setOrgName("First");
        // updateNotNull writes only the fields that are set, so unitId u1 stays.
        assertTrue(dao.updateNotNull(rename));
        Orginization found = dao.findByPk("o1", Orginization.class);
        assertEquals("First", found.getOrgName());
        assertEquals("u1", found.getUnitId());
        // update writes every field, so the null unitId replaces u1.
        assertTrue(dao.update(rename));
        assertNull(dao.findByPk("o1", Orginization.class).getUnitId());

        Orginization probe = new Orginization();
        probe.setUnitId("u1");
        // o1 no longer has unit u1, which leaves o2 and o3.
        assertEquals(2, dao.getCount(probe));
        List<Orginization> page1 = dao.find(probe, 0, 1);
        List<Orginization> page2 = dao.find(probe, 1, 1);
        assertEquals(1, page1.size());
        assertEquals(1, page2.size());
        // Two one-row pages of the same probe hold different rows.
        assertNotEquals(page1.get(0).getId(), page2.get(0).getId());
        assertEquals(2, dao.find(probe).size());

        assertTrue(dao.delete(org("o2", null, null)));
        assertTrue(dao.deleteByPK(null, "o3", Orginization.class));
        // With o2 and o3 gone, no row has unit u1.
        assertTrue(dao.find(probe).isEmpty());
        assertNull(dao.findByPk("no-such-id", Orginization.class));
        // an entity without values gives no condition: nothing is deleted
        assertFalse(dao.delete(new Orginization()));
        // Only o1 is left, and a probe with no values counts every row.
        assertEquals(1, dao.getCount(new Orginization()));

        ModuleMetaData meta = new ModuleMetaData();
        meta.setMetaId("title");
        assertTrue(dao.save(meta));
        // logicDelete marks the row with ROWSTATE -1 instead of removing it.
        assertTrue(dao.logicDelete(meta));
        assertEquals(-1, DBManager.getFieldLongValue(new Sql("select ROWSTATE from G_MODULE_METADATA where META_ID = 'title'")));
        // The empty anonymous subclass fixes Orginization as its superclass's type argument, where
        // reflection can read it; findByPk here takes only the key.
        assertEquals("First", new BaseDaoImpl<Orginization>() { }.findByPk("o1").getOrgName());
    }
}
