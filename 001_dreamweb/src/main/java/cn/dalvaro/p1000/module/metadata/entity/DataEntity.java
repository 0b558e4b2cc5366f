/*
 * Wraps one field value, so a row serializes each field as an object with a value property.
 */
package cn.dalvaro.p1000.module.metadata.entity;

/**
 * 元数据一个字段的存储值
 */
public class DataEntity {

	private Object value;

	public DataEntity() {
	}

	public DataEntity(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
