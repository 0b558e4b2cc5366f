/*
 * Checks that the dreamweb.redis.pool.* system properties reach JedisConnectionFactory and limit
 * its connections. They are set before the factory bean is fetched from the test context.
 */
package cn.dalvaro.dreamweb.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.dalvaro.dreamweb.test.TestContext;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.RedisConnection;

class JedisConnectionFactoryTest {

    @Test
    void connectsWithThePoolSettingsFromProperties() {
        System.setProperty("dreamweb.redis.pool.enabled", "true");
        System.setProperty("dreamweb.redis.pool.max-total", "2");
        System.setProperty("dreamweb.redis.pool.block-when-exhausted", "false");
        System.setProperty("dreamweb.redis.pool.time-between-eviction-runs", "30s");
        JedisConnectionFactory factory = TestContext.bean(JedisConnectionFactory.class);
        // The value "30s" is read as a Duration of 30 seconds.
        assertEquals(Duration.ofSeconds(30), factory.getPoolConfig().getDurationBetweenEvictionRuns());
        RedisConnection first = factory.getConnection();
        RedisConnection second = factory.getConnection();
        assertEquals("PONG", first.ping());
        // max-total 2, no blocking: a third connection is refused
        assertThrows(RuntimeException.class, factory::getConnection);
        first.close();
        // Closing the first connection frees a place in the pool, so a new connection is granted
        // and answers PONG.
        assertEquals("PONG", factory.getConnection().ping());
        second.close();
    }
}
