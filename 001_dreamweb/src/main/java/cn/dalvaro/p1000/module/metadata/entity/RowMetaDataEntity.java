/*
 * Holds one row as an ordered map from metadata key to values; the service adds metadata entries
 * first and system columns after them.
 */
package cn.dalvaro.p1000.module.metadata.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 一行数据：元数据标识 -> 元数据值。系统项（ID、FID、FLOW_ID ...）以列名为标识，只有 value 字段
 */
public class RowMetaDataEntity {

	private Map<String, MetaDataEntity> metaDatas = new LinkedHashMap<>();

	public Map<String, MetaDataEntity> getMetaDatas() {
		return metaDatas;
	}

	public void setMetaDatas(Map<String, MetaDataEntity> metaDatas) {
		this.metaDatas = metaDatas == null ? new LinkedHashMap<>() : metaDatas;
	}

	public MetaDataEntity getMetaData(String metaKey) {
		return metaDatas.get(metaKey);
	}

	public void putMetaData(String metaKey, MetaDataEntity metaData) {
		metaDatas.put(metaKey, metaData);
	}

	public boolean existRowMetaData(String metaKey) {
		// True for any present key, even one mapped to null.
		return metaDatas.containsKey(metaKey);
	}

	public void removeMetaData(String metaKey) {
		metaDatas.remove(metaKey);
	}

	/** value 字段的文本，没有时为 "" */
	public String getMetaDataStringValue(String metaKey) {
		MetaDataEntity metaData = metaDatas.get(metaKey);
		Object value = metaData == null ? null : metaData.getDataValue("value");
		return value == null ? "" : value.toString();
	}

	/**
	 * Excluded from fastjson, so the key set is neither written nor read as an extra property; it
	 * is a live view, so removing from it removes entries.
	 */
	@JSONField(serialize = false, deserialize = false)
	public Set<String> getMetaDataKeys() {
		return metaDatas.keySet();
	}
}
