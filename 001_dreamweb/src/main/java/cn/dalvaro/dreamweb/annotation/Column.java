/*
 * Declares a run-time field annotation with a name, a java.sql.Types code defaulting to VARCHAR,
 * and an order string, each optional.
 */
package cn.dalvaro.dreamweb.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.sql.Types;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Column {
	String name() default "";
	int type() default Types.VARCHAR;
	String order() default "";
}
