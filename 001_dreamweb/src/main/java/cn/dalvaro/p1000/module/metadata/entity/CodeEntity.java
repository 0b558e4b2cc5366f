/*
 * Holds a parsed range-code or default-value expression: type is resolved to a CodeType, value and
 * id stay raw strings, and attrs keeps the nested JSON object as given.
 */
package cn.dalvaro.p1000.module.metadata.entity;

import cn.dalvaro.p1000.module.metadata.constant.CodeType;

import com.alibaba.fastjson.JSONObject;

/**
 * 元数据的范围代码或默认值表达式：{"type","value","id","attrs"}；
 * LIST 类型另有 showText、showValue（"x,字段编码"）
 */
public class CodeEntity {

	private CodeType type;

	private String value;

	private String id;

	private String showText;

	private String showValue;

	/**
	 * Null when the expression has no "attrs" object.
	 */
	private JSONObject attrs;

	public CodeEntity() {
	}

	/**
	 * This constructor leaves showText, showValue and attrs null; the service sets them afterwards
	 * from the same JSON.
	 */
	public CodeEntity(CodeType type, String value, String id) {
		this.type = type;
		this.value = value;
		this.id = id;
	}

	public CodeType getType() {
		return type;
	}

	public void setType(CodeType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShowText() {
		return showText;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public String getShowValue() {
		return showValue;
	}

	public void setShowValue(String showValue) {
		this.showValue = showValue;
	}

	public JSONObject getAttrs() {
		return attrs;
	}

	public void setAttrs(JSONObject attrs) {
		this.attrs = attrs;
	}
}
