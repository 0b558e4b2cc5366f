/*
 * Tests RedisUtil against Redis: values, hashes, sets and lists under the unit key; reads cached
 * in the defaultCache staying in step with later writes; a lock held by its value; and database
 * rows loaded once through a callback, then served from Redis. Setup flushes Redis, empties
 * G_ORGANIZE and stores SYS-SYS-0002, which is deleted again after all tests. DataBaseContext is
 * reset after each test so units do not carry over between tests.
 */
package cn.dalvaro.dreamweb.redis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.database.context.DataBaseContext;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import javax.cache.Cache;
import javax.cache.configuration.CompleteConfiguration;
import javax.cache.expiry.Duration;

import org.springframework.cache.CacheManager;
import org.springframework.data.redis.core.RedisTemplate;

import xsf.data.DataRowCollections;
import xsf.data.DBManager;

class RedisUtilTest {

    static RedisUtil redis;

    @BeforeAll
    static void clear() {
        TestContext.bean(RedisTemplate.class).getConnectionFactory().getConnection().flushDb();
        TestDb.clear("G_ORGANIZE");
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE = 'SYS-SYS-0002'");
        TestDb.exec("insert into G_CONFIG (CONFIG_CODE, CONFIG_VALUE) values ('SYS-SYS-0002', 'root')");
        redis = TestContext.bean(RedisUtil.class);
    }

    @AfterEach
    void noUnit() {
        DataBaseContext.set(null);
    }

    @AfterAll
    static void noRootUnit() {
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE = 'SYS-SYS-0002'");
    }

    @Test
    void valuesHashesSetsAndListsUnderTheUnitKey() {
        DataBaseContext.set(new DataBaseContext("u1"));
        assertTrue(redis.set("k", "v", 60));
        assertEquals("v", redis.get("k"));
        // With false as the first argument the key is used as given, so "u1-k" reads the same
        // value that get("k") found under unit u1.
        assertEquals("v", redis.get(false, "u1-k"));
        long ttl = redis.getExpire(false, "u1-k");
        assertTrue(ttl > 0 && ttl <= 60, "ttl " + ttl);
        // A key that was never written reads as null.
        assertNull(redis.get("missing"));
        // a value read through defaultCache is kept there 60 s at most, then read from Redis again
        Cache<?, ?> cache = (Cache<?, ?>) TestContext.bean(CacheManager.class).getCache("defaultCache").getNativeCache();
        CompleteConfiguration<?, ?> config = cache.getConfiguration(CompleteConfiguration.class);
        assertEquals(Duration.ONE_MINUTE, config.getExpiryPolicyFactory().create().getExpiryForCreation());

        redis.hset("h", "f", "x");
        assertEquals("x", redis.hget("h", "f"));
        redis.hset("h", "f", "y");
        assertEquals("y", redis.hget("h", "f"));
        // Writing the same field twice leaves one field holding the latest value, y.
        assertEquals(Collections.singletonMap("f", "y"), redis.hmget(false, "u1-h"));

        // sSet returns how many members it added, here 2.
        assertEquals(2, redis.sSet("s", "a", "b"));
        assertTrue(redis.sHasKey("s", "a"));
        assertFalse(redis.sHasKey("s", "c"));

        redis.lSet("l", "1");
        redis.lSet("l", "2");
        // lSet appends, so the range 0 to -1 returns the whole list in the order it was written.
        assertEquals(Arrays.asList("1", "2"), redis.lGet("l", 0, -1));
        assertEquals(2, redis.lGetListSize("l"));
        assertTrue(redis.hasKey(false, "u1-l"));
    }

    @Test
    void cachedReadsSeeLaterWrites() {
        DataBaseContext.set(new DataBaseContext("u1"));
        redis.set("c", "old");
        assertEquals("old", redis.get("c"));
        // The read before this line may have been cached; the next read must still see "new", so a
        // set with a time keeps the cached read from going stale.
        assertTrue(redis.set("c", "new", 60));
        assertEquals("new", redis.get("c"));

        redis.incr("n", 1);
        // The counter is read as a Number so the test holds whatever integer type comes back.
        assertEquals(1, ((Number) redis.get("n")).intValue());
        redis.incr("n", 1);
        assertEquals(2, ((Number) redis.get("n")).intValue());
        redis.decr("n", 1);
        assertEquals(1, ((Number) redis.get("n")).intValue());

        redis.hset("h2", "f", "x");
        assertEquals("x", redis.hget("h2", "f"));
        assertTrue(redis.hset("h2", "f", "y", 60));
        assertEquals("y", redis.hget("h2", "f"));
        assertEquals(Collections.singletonMap("f", "y"), redis.hmget("h2"));
        redis.hdel("h2", "f");
        assertNull(redis.hget("h2", "f"));
        // Once its last field is deleted, hmget returns an empty map, not null.
        assertTrue(redis.hmget("h2").isEmpty());
    }

    @Test
    void lockIsHeldByItsValueUntilReleased() {
        assertTrue(redis.getLock("lock-a", "me", 30));
        // A second caller with a different value cannot take a lock that is held.
        assertFalse(redis.getLock("lock-a", "other", 30));
        // A release given the wrong value fails and leaves the lock with "me".
        assertFalse(redis.releaseLock("lock-a", "other"));
        assertTrue(redis.releaseLock("lock-a", "me"));
        assertTrue(redis.getLock("lock-a", "other", 30));
    }

    @Test
    void databaseRowsAreReadOnceThenServedFromRedis() {
        TestDb.exec("insert into G_ORGANIZE (ID, ORG_NAME) values ('o1', 'Unit one')");
        AtomicInteger loads = new AtomicInteger();
        // Counts each time the callback loads rows from the database.
        DatabaseCallback<DataRowCollections> callback = dict -> {
            loads.incrementAndGet();
            return DBManager.getDataTable("select ID, ORG_NAME from G_ORGANIZE").getRows();
        };
        JSONArray first = redis.getValue("orgs", null, callback);
        JSONArray second = redis.getValue("orgs", null, callback);
        // The second read is served from Redis without calling the callback, so loads stays at 1.
        assertEquals(1, loads.get());
        assertEquals(first, second);
        // with the prefix off the rows are kept under the key as given, and read back from there
        Map<String, String> unprefixed = Collections.singletonMap("prefix", "false");
        JSONArray given = redis.getValue("orgs-as-given", null, callback, unprefixed);
        assertEquals(given, redis.getValue("orgs-as-given", null, callback, unprefixed));
        // The new key costs one more load, and reading it again costs none, so loads is 2.
        assertEquals(2, loads.get());
        // Rows from the callback use lowercase column names such as org_name, while the table
        // methods below give camel-case names such as orgName.
        assertEquals("Unit one", second.getJSONObject(0).getString("org_name"));

        assertEquals("Unit one", redis.getTableRow("G_ORGANIZE", "o1").getString("orgName"));
        assertEquals("Unit one", redis.getTable("org-table", "G_ORGANIZE").getJSONObject(0).getString("orgName"));
        TestDb.exec("update G_ORGANIZE set ORG_NAME = 'renamed'");
        // The name is unchanged after the update, so the row comes from Redis and is not read from
        // the database again.
        assertEquals("Unit one", redis.getTableRow("G_ORGANIZE", "o1").getString("orgName"));
        assertTrue(redis.getTableMap("G_ORGANIZE").get("o1").toString().contains("Unit one"));
        // An id not found in the table gives null.
        assertNull(redis.getTableRow("G_ORGANIZE", "no-such-id"));
    }
}
