package cn.dalvaro.dreamweb.persistence.constants;

/**
 * 持久层相关常量
 */
public class PersistenceConstants {

	/**
	 * Bean将属性非空作为字段<br>
	 * 直接把属性判定为数据库字段，不作为Bean属性，相当于nullAsValues[]={"name"}<br>
	 */
	public static final String TREAT_NULL_PROPERTY_AS_VALUES = "nullAsValues";
}
