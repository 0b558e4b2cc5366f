/*
 * Declares a marker annotation with no members for methods or types, readable through reflection
 * at run time.
 */
package cn.dalvaro.dreamweb.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MessageBean2Result {

}
