/*
 * Wires the application's Spring context: it scans components under cn.dalvaro, loads the
 * classpath properties file that the Redis bean reads through Environment, and turns on aspects,
 * MVC, caching and property binding. Every request handled by MVC passes the authorization
 * interceptor before its handler runs, and view names resolve to JSP files. Caching goes through a
 * JCache-backed manager holding one cache, and Redis access uses a Jedis factory plus a template
 * with string keys and fastjson values.
 */
package cn.dalvaro.dreamweb.config;

import cn.dalvaro.dreamweb.authorization.AuthorizationSupport;
import cn.dalvaro.dreamweb.redis.JedisConnectionFactory;

import com.alibaba.fastjson.support.spring.GenericFastJsonRedisSerializer;

import javax.cache.Caching;
import javax.cache.configuration.MutableConfiguration;
import javax.cache.expiry.CreatedExpiryPolicy;
import javax.cache.expiry.Duration;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.data.redis.JedisClientConfigurationBuilderCustomizer;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.jcache.JCacheCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.connection.jedis.JedisClientConfiguration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import redis.clients.jedis.JedisPoolConfig;

/**
 * Spring配置：组件扫描、切面、MVC、缓存、Redis
 */
@Configuration
@ComponentScan("cn.dalvaro")
@EnableAspectJAutoProxy
@EnableWebMvc
@EnableCaching
@EnableConfigurationProperties
@PropertySource("classpath:config/application.properties")
public class DreamWebConfig implements WebMvcConfigurer {

    /**
     * Read inside preHandle on each request, not when the interceptor is registered.
     */
    @Autowired
    private AuthorizationSupport authorizationSupport;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // @Authorization 权限校验
        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
                    throws Exception {
                return authorizationSupport.interceptor(request, response, handler);
            }
        });
    }

    @Override
    public void configureViewResolvers(ViewResolverRegistry registry) {
        // 错误页面 /error/404、/error/403、/error/500
        registry.jsp("/WEB-INF/views/", ".jsp");
    }

    @Bean
    public CacheManager cacheManager() {
        // Requires exactly one JCache provider on the classpath; otherwise getCachingProvider
        // throws.
        javax.cache.CacheManager jcache = Caching.getCachingProvider().getCacheManager();
        // The default JCache manager is shared per provider and class loader, so the cache may
        // already exist, and createCache would throw on a duplicate name. Expiry counts only from
        // creation, so reads and updates never extend an entry.
        if (jcache.getCache("defaultCache") == null) {
            // 条目创建 60 秒后过期：RedisUtil.getObject 读过的值不会活过它在 Redis 中的 TTL 太久
            jcache.createCache("defaultCache", new MutableConfiguration<Object, Object>()
                    .setExpiryPolicyFactory(CreatedExpiryPolicy.factoryOf(Duration.ONE_MINUTE)));
        }
        // Spring cache annotations look up caches by name in this JCache manager.
        return new JCacheCacheManager(jcache);
    }

    @Bean
    @SuppressWarnings("deprecation")
    public JedisConnectionFactory redisConnectionFactory(Environment env,
            ObjectProvider<JedisClientConfigurationBuilderCustomizer> customizers) {
        // The same JedisPoolConfig goes to the builder and to the factory. The builder itself is
        // never built, so a setting a customizer puts only on the builder does not reach the
        // factory.
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        JedisClientConfiguration.JedisClientConfigurationBuilder builder = JedisClientConfiguration.builder();
        builder.usePooling().poolConfig(poolConfig);
        // 连接池参数由 JedisClientConfigurationCustomizer 设置
        customizers.orderedStream().forEach(customizer -> customizer.customize(builder));
        JedisConnectionFactory factory = new JedisConnectionFactory();
        // When the properties are missing, host and port fall back to a local server on port 6379.
        factory.setHostName(env.getProperty("spring.redis.host", "127.0.0.1"));
        factory.setPort(env.getProperty("spring.redis.port", Integer.class, 6379));
        factory.setPassword(env.getProperty("spring.redis.password", ""));
        factory.setPoolConfig(poolConfig);
        return factory;
    }

    @Bean
    public RedisTemplate<String, Object> redisTemplate(JedisConnectionFactory redisConnectionFactory) {
        // Spring calls afterPropertiesSet on the returned template, which completes its setup.
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory);
        // Keys and hash keys are plain strings, so other Redis clients can read them; values and
        // hash values are stored as fastjson and must be read back with the same serializer.
        template.setKeySerializer(new StringRedisSerializer());
        template.setHashKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(new GenericFastJsonRedisSerializer());
        template.setHashValueSerializer(new GenericFastJsonRedisSerializer());
        return template;
    }
}
