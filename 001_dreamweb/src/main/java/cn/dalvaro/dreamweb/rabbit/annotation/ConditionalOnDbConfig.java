/*
 * Annotation that registers a configuration class or bean method only when OnDbConfigCondition
 * finds configValue stored under configKey in G_CONFIG.
 */
package cn.dalvaro.dreamweb.rabbit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * Runtime retention lets Spring read the attributes when it evaluates the condition.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@Conditional(OnDbConfigCondition.class)
public @interface ConditionalOnDbConfig {
	/**
	 * G_CONFIG表中的配置key
	 */
	String configKey() default "";
	
	/**
	 * 配置key匹配的对应值
	 */
	String configValue() default "";
}
