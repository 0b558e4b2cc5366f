package cn.dalvaro.dreamweb.persistence.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.persistence.dao.impl.EntityDaoImpl;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xsf.data.Sql;

class DataEntityKitTest {

    private final EntityDaoImpl dao = new EntityDaoImpl();

    @BeforeEach
    void clear() {
        TestDb.clear("G_ORGANIZE");
    }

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
        assertEquals(3, DataEntityKit.count(null, new Orginization()));
        assertEquals(Integer.valueOf(3), DataEntityKit.findByPk("o1", Orginization.class).getShowOrder());
        assertEquals("Org o2", DataEntityKit.findByPk("o2", Orginization.class).getOrgName());

        assertFalse(dao.batchSave(Arrays.asList(org("o4", 4), org("o1", 5))));
        assertNull(DataEntityKit.findByPk("o4", Orginization.class));
        assertEquals(Integer.valueOf(3), DataEntityKit.findByPk("o1", Orginization.class).getShowOrder());
    }

    @Test
    void mistakesGiveTheAnswersTheCallersTestFor() {
        assertTrue(dao.save(org("o1", 1)));
        Orginization where = new Orginization();
        where.setFid("root");
        assertNull(DataEntityKit.find("nokey", where, 0, 10));
        assertEquals(-1, DataEntityKit.count("nokey", where));
        assertFalse(dao.execute(new Sql("update G_ORGANIZE set ORG_NAME = 'x' wher ID = 'o1'")));
        assertEquals("Org o1", DataEntityKit.findByPk("o1", Orginization.class).getOrgName());
        assertThrows(IllegalStateException.class, () -> DataEntityKit.findBySql(new Sql("select * form G_ORGANIZE"), Orginization.class));
    }
}
