/*
 * Declares a field annotation, readable by reflection at run time, that carries a name and a
 * java.sql.Types code defaulting to VARCHAR.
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
public @interface Alias {
	String name() default "";
	int type() default Types.VARCHAR;
}
