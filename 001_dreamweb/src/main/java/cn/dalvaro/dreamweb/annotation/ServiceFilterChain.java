/*
 * Declares a run-time method annotation listing ServiceFilter classes, which ServiceAspect fetches
 * as beans and runs in array order around the annotated method.
 */
package cn.dalvaro.dreamweb.annotation;

import cn.dalvaro.dreamweb.interceptor.ServiceFilter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceFilterChain {
	Class<? extends ServiceFilter>[] annotationClass() default {};
}
