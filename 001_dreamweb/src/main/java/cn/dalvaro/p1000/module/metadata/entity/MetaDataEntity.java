/*
 * Stores one metadata's values within a row, keyed by field in insertion order.
 */
package cn.dalvaro.p1000.module.metadata.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一行中一个元数据的值，按字段（value、text ...）存放
 */
public class MetaDataEntity {

	private Map<String, DataEntity> dataMap = new LinkedHashMap<>();

	public Map<String, DataEntity> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, DataEntity> dataMap) {
		this.dataMap = dataMap == null ? new LinkedHashMap<>() : dataMap;
	}

	/** 字段值；没有该字段时为 null */
	public Object getDataValue(String field) {
		// An absent field and a stored null both give null, so callers cannot tell them apart
		// here.
		DataEntity data = dataMap.get(field);
		return data == null ? null : data.getValue();
	}

	public void putDataValue(String field, Object value) {
		// Replaces any earlier value for the field.
		dataMap.put(field, new DataEntity(value));
	}
}
