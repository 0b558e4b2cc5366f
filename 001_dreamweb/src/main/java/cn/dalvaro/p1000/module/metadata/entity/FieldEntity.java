/*
 * Describes one storage field of a metadata definition: when a row is read, column fieldName is
 * converted according to datatype and stored under key.
 */
package cn.dalvaro.p1000.module.metadata.entity;

import cn.dalvaro.p1000.module.metadata.constant.FieldType;

/**
 * 元数据结构的一个字段（value、text ...）：key 为字段标识，fieldName 为存储列
 */
public class FieldEntity {

	private String key;

	private String fieldName;

	/**
	 * The service builds it through FieldType.getByCode, so it is never null there; unknown codes
	 * become VARCHAR.
	 */
	private FieldType datatype;

	public FieldEntity() {
	}

	public FieldEntity(String key, String fieldName, FieldType datatype) {
		this.key = key;
		this.fieldName = fieldName;
		this.datatype = datatype;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public FieldType getDatatype() {
		return datatype;
	}

	public void setDatatype(FieldType datatype) {
		this.datatype = datatype;
	}
}
