package cn.dalvaro.p1000.control.primary.constant;

/**
 * 系统元数据项（主键、创建、修改等系统字段）
 */
public interface BaseMetaItem {

	/**
	 * 系统项类别
	 */
	MetaItemType getMetaItemType();

	/**
	 * 元数据标识（字段名）
	 */
	String value();
}
