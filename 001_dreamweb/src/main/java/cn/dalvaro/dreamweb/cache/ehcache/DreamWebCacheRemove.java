/*
 * Marks methods whose normal return triggers cache eviction by CacheRemoveAspect; runtime
 * retention lets the aspect read it by reflection.
 */
package cn.dalvaro.dreamweb.cache.ehcache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义删除缓存项的注解，value为缓存的名字，keyIndex为作为key的方法参数位置<br>
 * 参数为String时移除KEY值等于该值或以该值加$开头的项；<br>
 * 参数为Collection时逐个移除其中列出的KEY
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DreamWebCacheRemove {
    String value() default "defaultCache";

    // Zero-based; the default is the first argument.
    int keyIndex() default 0;
}
