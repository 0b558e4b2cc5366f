/*
 * Binds the Jedis pool settings under the dreamweb.redis.pool prefix as a Spring bean. Every field
 * is a boxed type or a Duration, so a property that is left out stays null and can be told apart
 * from an explicit false or zero. Duration fields accept Spring Boot duration text such as 30s or
 * 5m, and a bare number counts as milliseconds. Relaxed binding maps kebab-case keys such as
 * max-total to the matching field.
 */
package cn.dalvaro.dreamweb.redis.config;

import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Jedis连接池设置（前缀dreamweb.redis.pool），为空的项不改变连接池的原有设置
 */
@Component
@ConfigurationProperties(prefix = "dreamweb.redis.pool")
public class JRedisPoolProperties {

    /**
     * 是否启用连接池自定义设置
     */
    private Boolean enabled;

    /**
     * 最大连接数
     */
    private Integer maxTotal;

    /**
     * 空闲连接可被回收的最短空闲时间
     */
    private Duration minEvictableIdleTime;

    /**
     * 每次回收检查的连接数
     */
    private Integer numTestsPerEvictionRun;

    /**
     * 回收检查的间隔
     */
    private Duration timeBetweenEvictionRuns;

    /**
     * 借出时检测连接
     */
    private Boolean testOnBorrow;

    /**
     * 空闲时检测连接
     */
    private Boolean testWhileIdle;

    /**
     * 保留最小空闲数时的可回收空闲时间
     */
    private Duration softMinEvictableIdleTime;

    /**
     * 连接耗尽时是否阻塞等待
     */
    private Boolean blockWhenExhausted;

    /**
     * Null when the key is absent; check it before unboxing to a boolean.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Null when unset; a value that is not an integer makes binding fail at startup.
     */
    public Integer getMaxTotal() {
        return maxTotal;
    }

    public void setMaxTotal(Integer maxTotal) {
        this.maxTotal = maxTotal;
    }

    /**
     * For example, min-evictable-idle-time=10m binds to ten minutes.
     */
    public Duration getMinEvictableIdleTime() {
        return minEvictableIdleTime;
    }

    public void setMinEvictableIdleTime(Duration minEvictableIdleTime) {
        this.minEvictableIdleTime = minEvictableIdleTime;
    }

    public Integer getNumTestsPerEvictionRun() {
        return numTestsPerEvictionRun;
    }

    public void setNumTestsPerEvictionRun(Integer numTestsPerEvictionRun) {
        this.numTestsPerEvictionRun = numTestsPerEvictionRun;
    }

    /**
     * A value of 30000 with no unit is read as milliseconds, which is 30 seconds.
     */
    public Duration getTimeBetweenEvictionRuns() {
        return timeBetweenEvictionRuns;
    }

    public void setTimeBetweenEvictionRuns(Duration timeBetweenEvictionRuns) {
        this.timeBetweenEvictionRuns = timeBetweenEvictionRuns;
    }

    public Boolean getTestOnBorrow() {
        return testOnBorrow;
    }

    public void setTestOnBorrow(Boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    public Boolean getTestWhileIdle() {
        return testWhileIdle;
    }

    public void setTestWhileIdle(Boolean testWhileIdle) {
        this.testWhileIdle = testWhileIdle;
    }

    public Duration getSoftMinEvictableIdleTime() {
        return softMinEvictableIdleTime;
    }

    public void setSoftMinEvictableIdleTime(Duration softMinEvictableIdleTime) {
        this.softMinEvictableIdleTime = softMinEvictableIdleTime;
    }

    public Boolean getBlockWhenExhausted() {
        return blockWhenExhausted;
    }

    public void setBlockWhenExhausted(Boolean blockWhenExhausted) {
        this.blockWhenExhausted = blockWhenExhausted;
    }
}
