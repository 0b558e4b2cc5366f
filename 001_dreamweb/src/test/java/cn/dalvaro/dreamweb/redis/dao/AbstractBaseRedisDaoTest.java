/*
 * Tests that AbstractBaseRedisDao writes under the current unit from DataBaseContext, joined to
 * the key as "unit-key", so "v" is stored at "u1-v". It also checks that every write method given
 * a time sets an expiry of that many seconds on the prefixed key.
 */
package cn.dalvaro.dreamweb.redis.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.p1000.module.database.context.DataBaseContext;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;

class AbstractBaseRedisDaoTest {

    static RedisTemplate<String, Object> template;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void clear() {
        template = TestContext.get().getBean("redisTemplate", RedisTemplate.class);
        template.getConnectionFactory().getConnection().flushDb();
    }

    @AfterEach
    void noUnit() {
        DataBaseContext.set(null);
    }

    @Test
    void valuesAndTimesLandOnTheUnitKey() {
        DataBaseContext.set(new DataBaseContext("u1"));
        // Created as an empty anonymous subclass, with the test's template injected by hand.
        AbstractBaseRedisDao<String, Object, String> dao = new AbstractBaseRedisDao<String, Object, String>() {
        };
        dao.setRedisTemplate(template);

        // A time of 0 still stores the value, and reading the raw key "u1-v" through the template
        // shows the unit prefix.
        assertTrue(dao.set("v", "x", 0));
        assertEquals("x", template.opsForValue().get("u1-v"));

        assertTrue(dao.hmset("hm", Collections.singletonMap("f", "x"), 60));
        assertTrue(dao.hset("hs", "f", "x", 60));
        // sSetAndTime returns how many members it added, here 1.
        assertEquals(1, dao.sSetAndTime("s", 60, "a"));
        assertTrue(dao.lSet("l1", "a", 60));
        assertTrue(dao.lSet("l2", Collections.singletonList("a"), 60));
        for (String key : new String[] {"hm", "hs", "s", "l1", "l2"}) {
            // Each prefixed key must have between 1 and 60 seconds left, so the expiry was set on
            // the key under the unit.
            long ttl = template.getExpire("u1-" + key);
            assertTrue(ttl > 0 && ttl <= 60, key + " ttl " + ttl);
        }
    }
}
