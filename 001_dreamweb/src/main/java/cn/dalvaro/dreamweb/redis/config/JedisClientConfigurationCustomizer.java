/*
 * Applies optional connection-pool tuning from JRedisPoolProperties to the Jedis client
 * configuration that Spring Boot builds for Redis. Spring calls customize with the builder. When
 * the properties switch pooling on, the method builds a configuration from that builder and takes
 * its pool config. It then overwrites each setting for which a property value is present and
 * leaves the absent ones at their current values.
 */
package cn.dalvaro.dreamweb.redis.config;

import java.time.Duration;
import java.util.Optional;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.data.redis.JedisClientConfigurationBuilderCustomizer;
import org.springframework.data.redis.connection.jedis.JedisClientConfiguration;
import org.springframework.stereotype.Component;

@Component
public class JedisClientConfigurationCustomizer implements JedisClientConfigurationBuilderCustomizer {
    /**
     * Source of every pool setting read below; getEnabled gates the whole method.
     */
    @Autowired
    private JRedisPoolProperties redisPoolProperties;

    @Override
    public void customize(JedisClientConfiguration.JedisClientConfigurationBuilder clientConfigurationBuilder) {
        Boolean enabled = redisPoolProperties.getEnabled();
        // Both null and false mean no change, so the builder is left exactly as Spring set it up.
        if (enabled == null || !enabled){
            return;
        }
        JedisClientConfiguration clientConfiguration = clientConfigurationBuilder.build();
        Optional<GenericObjectPoolConfig> poolConfig = clientConfiguration.getPoolConfig();
        // Assumes the built configuration carries a pool config; Optional.get throws
        // NoSuchElementException when it is empty.
        GenericObjectPoolConfig genericObjectPoolConfig = poolConfig.get();
        Integer maxTotal = redisPoolProperties.getMaxTotal();
        // Every setting follows the same rule: a null property keeps the pool's existing value, so
        // only configured keys override it.
        if (maxTotal != null){
            genericObjectPoolConfig.setMaxTotal(maxTotal);
        }
        Duration minEvictableIdleTime = redisPoolProperties.getMinEvictableIdleTime();
        if (minEvictableIdleTime != null){
            genericObjectPoolConfig.setMinEvictableIdleTime(minEvictableIdleTime);
        }

        Integer numTestsPerEvictionRun = redisPoolProperties.getNumTestsPerEvictionRun();
        if (numTestsPerEvictionRun != null){
            genericObjectPoolConfig.setNumTestsPerEvictionRun(numTestsPerEvictionRun);
        }

        Duration timeBetweenEvictionRuns = redisPoolProperties.getTimeBetweenEvictionRuns();
        if (timeBetweenEvictionRuns != null){
            genericObjectPoolConfig.setTimeBetweenEvictionRuns(timeBetweenEvictionRuns);
        }

        Boolean testOnBorrow = redisPoolProperties.getTestOnBorrow();
        if (testOnBorrow != null){
            genericObjectPoolConfig.setTestOnBorrow(testOnBorrow);
        }

        Boolean testWhileIdle = redisPoolProperties.getTestWhileIdle();
        if (testWhileIdle != null){
            genericObjectPoolConfig.setTestWhileIdle(testWhileIdle);
        }

        Duration softMinEvictableIdleTime = redisPoolProperties.getSoftMinEvictableIdleTime();
        if (softMinEvictableIdleTime != null){
            genericObjectPoolConfig.setSoftMinEvictableIdleTime(softMinEvictableIdleTime);
        }

        Boolean blockWhenExhausted = redisPoolProperties.getBlockWhenExhausted();
        if (blockWhenExhausted != null){
            genericObjectPoolConfig.setBlockWhenExhausted(blockWhenExhausted);
        }
    }
}
