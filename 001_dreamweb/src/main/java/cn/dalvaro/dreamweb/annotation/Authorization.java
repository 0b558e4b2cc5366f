/*
 * Declares a run-time annotation for handler methods or classes that lists allowed user types and
 * privilege names.
 */
package cn.dalvaro.dreamweb.annotation;

import cn.dalvaro.dreamweb.common.constant.UserType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Authorization {
	UserType[] value() default {};

	String[] privilege() default {};

	// When true, AuthorizationSupport requires an exact user-type match instead of a minimum
	// level.
	boolean strictMode() default false;
}
