package cn.dalvaro.p1000.control.primary.constant;

/**
 * 系统元数据项类别
 */
public enum MetaItemType {
	/**
	 * 系统项：主键、模块、表单等
	 */
	SYSTEM,
	/**
	 * 创建信息：新建时填写一次
	 */
	CREATE,
	/**
	 * 最后修改信息：每次渲染重新填写
	 */
	UPDATE
}
