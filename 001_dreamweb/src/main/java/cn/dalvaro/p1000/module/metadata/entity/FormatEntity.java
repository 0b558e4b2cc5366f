/*
 * Holds a parsed format expression; when rows are read, only a DATE format reaches column
 * conversion, and any other type is passed on as no format.
 */
package cn.dalvaro.p1000.module.metadata.entity;

import cn.dalvaro.p1000.module.metadata.constant.FormatType;

/**
 * 元数据的显示格式；DATE 的 value 为 "数据格式|显示格式"
 */
public class FormatEntity {

	private FormatType type;

	private String value;

	public FormatEntity() {
	}

	public FormatEntity(FormatType type, String value) {
		this.type = type;
		this.value = value;
	}

	public FormatType getType() {
		return type;
	}

	public void setType(FormatType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
