/*
 * Puts five defaultCache entries and one Redis key, then deletes keys through RedisUtil and checks
 * which cache entries are gone. Deleting k1 also removes k1$list but leaves k10, so eviction is
 * not a plain prefix match.
 */
package cn.dalvaro.dreamweb.cache.ehcache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestContext;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * @DreamWebCacheRemove on RedisUtil.deleteKey evicts the matching defaultCache entries after the Redis delete.
 */
class CacheRemoveAspectTest {

    @Test
    @SuppressWarnings("unchecked")
    void deleteKeyEvictsDefaultCache() {
        RedisUtil redisUtil = TestContext.bean(RedisUtil.class);
        RedisTemplate<String, Object> redis = TestContext.get().getBean("redisTemplate", RedisTemplate.class);
        Cache cache = TestContext.bean(CacheManager.class).getCache("defaultCache");
        // Clearing both stores first keeps entries left by earlier tests from affecting the
        // assertions.
        cache.clear();
        redis.delete(List.of("k1", "k2"));
        for (String key : new String[] {"k1", "k1$list", "k10", "k2", "k2$list"}) {
            cache.put(key, "v");
        }
        redis.opsForValue().set("k1", "v");

        redisUtil.deleteKey("k1");
        assertFalse(redis.hasKey("k1"));
        assertNull(cache.get("k1"));
        assertNull(cache.get("k1$list"));
        assertEquals("v", cache.get("k10").get());

        // The list overload evicts k2 but keeps k2$list, unlike the single-key call.
        redisUtil.deleteKey(List.of("k2"));
        assertNull(cache.get("k2"));
        assertNotNull(cache.get("k2$list"));
    }
}
