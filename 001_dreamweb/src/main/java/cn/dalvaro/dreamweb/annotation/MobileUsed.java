/*
 * Declares a source-retention marker for types, fields and methods with an optional text value,
 * not readable by reflection at run time.
 */
package cn.dalvaro.dreamweb.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface MobileUsed {

    String value() default "";

}
