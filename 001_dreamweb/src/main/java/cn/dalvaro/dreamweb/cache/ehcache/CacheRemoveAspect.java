/*
 * Evicts Spring cache entries after any method annotated with DreamWebCacheRemove returns
 * normally; if the method throws, nothing is evicted. The advice reads the annotation's cache name
 * and argument index and picks that argument. A collection evicts each string key it holds
 * exactly, and a string evicts that key plus every key that starts with it followed by "$". Other
 * argument types, an index past the argument list, or an unknown cache name remove nothing.
 */
package cn.dalvaro.dreamweb.cache.ehcache;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class CacheRemoveAspect {
    Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private CacheManager cacheManager;

    @Pointcut("(execution(* *.*(..)) && @annotation(cn.dalvaro.dreamweb.cache.ehcache.DreamWebCacheRemove))")
    private void pointcut() {
    }

    @AfterReturning("pointcut()")
    private void process(JoinPoint joinPoint) {
        joinPoint.getTarget();
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        DreamWebCacheRemove cacheRemove = method.getAnnotation(DreamWebCacheRemove.class);
        if (cacheRemove != null) {
            String value = cacheRemove.value();
            int keyIndex = cacheRemove.keyIndex();
            Object[] args = joinPoint.getArgs();
            // A keyIndex past the last argument, for example 2 on a two-argument method, skips
            // eviction silently.
            if (args.length > keyIndex) {
                Object arg = args[keyIndex];
                //获取缓存实例
                Cache cache = cacheManager.getCache(value);
                if (cache == null) {
                    logger.error("cacheName=" + value + " is null");
                    return;
                }
                // Non-string elements in a collection, and arguments of any other type, are
                // ignored.
                if (arg instanceof java.util.Collection) {
                    //逐个删除集合中列出的key对应的缓存项
                    removeCachedItems(cache, (java.util.Collection) arg);
                } else if (arg instanceof String) {
                    //删除特定的缓存项，key=实际表达式$扩展表达式
                    removeCachedItem(cache, (String) arg);
                }
            }
        }
    }

    /**
     * 删除key等于actualKey或以actualKey加$开头的缓存项
     */
    private void removeCachedItem(Cache cache, String actualKey) {
        // Prefix matching has to see every key, so this reads the native store as a JCache
        // (javax.cache) cache and walks all its entries.
        javax.cache.Cache nativeCache = (javax.cache.Cache) cache.getNativeCache();
        if (nativeCache != null) {
            Iterator<javax.cache.Cache.Entry> it = nativeCache.iterator();
            while (it.hasNext()) {
                javax.cache.Cache.Entry entry = it.next();
                String key = entry.getKey().toString();
                // With actualKey "user1", the keys "user1" and "user1$list" are evicted, but
                // "user10" is not.
                if (key != null && (key.equals(actualKey) || key.startsWith(actualKey + "$"))) {
                    removeCache(cache, key);
                }
            }
        }
    }

    /**
     * 删除一组缓存项，集合中的每个字符串作为一个key
     */
    private void removeCachedItems(Cache cache, Collection keys) {
        for (Object key : keys) {
            if (key instanceof String) {
                String actualKey = (String) key;
                removeCache(cache, actualKey);
            }
        }
    }

    /**
     * 删除单个缓存项
     */
    private void removeCache(Cache cache, String actualKey) {
        cache.evict(actualKey);
    }

}
