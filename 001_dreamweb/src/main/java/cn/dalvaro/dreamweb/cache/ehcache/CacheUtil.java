/*
 * Debug helpers that fetch the CacheManager from the Spring context on each call, then either
 * print every key in a named cache to standard output or clear that cache; an unknown cache name
 * does nothing.
 */
package cn.dalvaro.dreamweb.cache.ehcache;

import cn.dalvaro.dreamweb.util.SpringContextUtil;

import java.util.Iterator;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class CacheUtil {
    public static void printCachedItems(String cacheName) {
        CacheManager cacheManager = SpringContextUtil.getBean(CacheManager.class);
        Cache cache = cacheManager.getCache(cacheName);
        if (cache != null) {
            // Listing keys needs the underlying JCache store, because Spring's Cache interface
            // offers no iteration.
            Iterator<javax.cache.Cache.Entry> it = ((javax.cache.Cache) cache.getNativeCache()).iterator();
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                javax.cache.Cache.Entry entry = it.next();
                sb.append("key=").append(entry.getKey()).append("\n");
            }
            System.out.println("CachedItems:\n" + sb.toString());
        }
    }

    public static void removeAll(String cacheName) {
        CacheManager cacheManager = SpringContextUtil.getBean(CacheManager.class);
        Cache cache = cacheManager.getCache(cacheName);
        if (cache != null) {
            cache.clear();
            System.out.println("Cache removed");
        }
    }
}
