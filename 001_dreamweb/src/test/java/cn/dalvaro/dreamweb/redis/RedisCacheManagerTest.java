/*
 * Tests how RedisCacheManager caches users by unit and entities by prefix and key in Redis. Redis
 * is flushed and user1 is inserted into G_USERINFO once before all tests. After each test
 * DataBaseContext is reset, so a unit set in one test does not carry over to the next test on that
 * thread.
 */
package cn.dalvaro.dreamweb.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.database.context.DataBaseContext;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;

class RedisCacheManagerTest {

    static RedisCacheManager cache;

    @BeforeAll
    static void clear() {
        TestContext.bean(RedisTemplate.class).getConnectionFactory().getConnection().flushDb();
        TestDb.clear("G_USERINFO");
        TestDb.exec("insert into G_USERINFO (ID, USER_NAME, UNIT_ID, ROWSTATE) values ('user1', 'Zhang', 'u1', 1)");
        cache = TestContext.bean(RedisCacheManager.class);
    }

    @AfterEach
    void noUnit() {
        DataBaseContext.set(null);
    }

    @Test
    void userPutUnderItsUnitIsFoundInThatUnitUntilDeleted() {
        User user = new User();
        user.setId("user1");
        user.setUserName("Zhang");
        user.setUnitId("u1");
        // The context unit u1 is the unit the user is cached under.
        user.setContextUnitId("u1");
        cache.putCacheUser(user);

        assertEquals("Zhang", cache.getCacheUserByUnit("user1", "u1").getUserName());
        // getCacheUser takes the unit from DataBaseContext, so u1 is set first, while
        // getCacheUserByUnit is given the unit directly.
        DataBaseContext.set(new DataBaseContext("u1"));
        assertEquals("Zhang", cache.getCacheUser("user1").getUserName());
        assertNull(cache.getCacheUser("nobody"));

        // One delete clears the user for both lookups, with and without the unit given.
        cache.deleteCacheUser("user1");
        assertNull(cache.getCacheUser("user1"));
        assertNull(cache.getCacheUserByUnit("user1", "u1"));
    }

    @Test
    void entityIsCachedUnderPrefixAndKey() {
        Orginization org = new Orginization();
        org.setId("o1");
        org.setOrgName("Unit one");
        cache.putCacheEntity("org-", "o1", org);
        // The class argument lets the cached value come back as an Orginization with its name.
        assertEquals("Unit one", cache.getCacheEntity("org-", "o1", Orginization.class).getOrgName());
        cache.deleteCacheEntity("org-", "o1");
        assertNull(cache.getCacheEntity("org-", "o1", Orginization.class));
    }
}
