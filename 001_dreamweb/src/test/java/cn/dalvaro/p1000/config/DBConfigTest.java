package cn.dalvaro.p1000.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.im.constants.IMConstants;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DBConfigTest {

    @BeforeEach
    void clear() {
        TestDb.clear("G_CONFIG");
    }

    private static void config(String code, String value) {
        TestDb.exec("INSERT INTO G_CONFIG (CONFIG_CODE, CONFIG_VALUE) VALUES (?, ?)", code, value);
    }

    @Test
    void startLoadsTheSettingsIntoSystemConfig() {
        config("SYS-ATTACH-0001", "/data/archive");
        config("SYS-ATTACH-0002", " 50 ");
        config("SYS-SYS-0002", "ROOT");
        config("SYS-SYS-0013", "1");
        config("SYS-SYS-0025", "v7");
        config("SYS-FORM-0001", "false");
        config("SYS-SEC-0034", "1");
        config("SYS-IM-0001", "{\"url\":\"http://127.0.0.1:18080/im\",\"expire\":600}");

        DBConfig.initSystemConfig();

        assertEquals("/data/archive", SystemConfig.ATTACH_INFO);
        assertEquals(50, SystemConfig.ATTACH_MAX_SIZE);
        assertEquals("ROOT", SystemConfig.ROOT_UNIT_ID);
        assertEquals("1", SystemConfig.USE_MQ);
        assertTrue(SystemConfig.VERSION.matches("v7\\d{10}"), SystemConfig.VERSION);
        assertFalse(SystemConfig.FORM_SHOW_VERIFY);
        assertTrue(SystemConfig.ENABLE_VERIFY);
        assertEquals(600, IMConstants.EXPIRE_TIME);
    }

    @Test
    void unsetSettingsGiveTheDefaults() {
        IMConstants.EXPIRE_TIME = 7200;
        config("SYS-SEC-0034", "yes");

        DBConfig.initSystemConfig();

        assertNull(SystemConfig.ATTACH_INFO);
        assertEquals(100, SystemConfig.ATTACH_MAX_SIZE);
        assertTrue(SystemConfig.FORM_SHOW_VERIFY);
        assertFalse(SystemConfig.ENABLE_VERIFY, "only \"1\" enables verification");
        assertEquals(7200, IMConstants.EXPIRE_TIME);
    }
}
