/*
 * Names metadata scopes; MAIN_INFO supplies "main", the scope key of the main form structure.
 */
package cn.dalvaro.p1000.module.metadata.constant;

/**
 * 元数据作用域
 */
public enum MetaEntry {

	/** 主表单 */
	MAIN_INFO("main");

	private final String value;

	MetaEntry(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
