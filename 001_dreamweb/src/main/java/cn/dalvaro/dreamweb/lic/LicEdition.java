/*
 * Marks a class or method with a LicEditionEnum value, retained at run time so reflection can read
 * it.
 */
package cn.dalvaro.dreamweb.lic;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface LicEdition {
	LicEditionEnum value();
}
