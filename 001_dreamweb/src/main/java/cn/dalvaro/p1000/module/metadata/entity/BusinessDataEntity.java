/*
 * Gathers one document's loaded data: the merged main row, sub-form rows per area key and opinion
 * settings per flow step. It round-trips through fastjson, which is how a temporarily stored copy
 * is restored.
 */
package cn.dalvaro.p1000.module.metadata.entity;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一份文档的业务数据：主表一行、各子表单区域的行、流程各步的意见办理设置
 */
public class BusinessDataEntity {

	private RowMetaDataEntity mainRowMetaData;

	/**
	 * Both maps keep insertion order, and their setters swap null for an empty map, so the map
	 * getters never return null.
	 */
	private Map<String, List<SubRowMetaDataEntity>> areaRows = new LinkedHashMap<>();

	private Map<String, EditOpinionsEntity> opinionFiles = new LinkedHashMap<>();

	/** 由 JSON（fastjson 序列化本对象所得）还原；解析失败时为 null */
	public static BusinessDataEntity parseJSON(String json) {
		// Any parse exception is swallowed, so malformed JSON gives null instead of an error.
		try {
			return JSON.parseObject(json, BusinessDataEntity.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** 主表行；没有已保存的数据时为 null */
	public RowMetaDataEntity getMainRowMetaData() {
		return mainRowMetaData;
	}

	public void setMainRowMetaData(RowMetaDataEntity mainRowMetaData) {
		this.mainRowMetaData = mainRowMetaData;
	}

	public Map<String, List<SubRowMetaDataEntity>> getAreaRows() {
		return areaRows;
	}

	public void setAreaRows(Map<String, List<SubRowMetaDataEntity>> areaRows) {
		this.areaRows = areaRows == null ? new LinkedHashMap<>() : areaRows;
	}

	/** 子表单区域的行；没有时为 null */
	public List<SubRowMetaDataEntity> getAreaMultRows(String areaKey) {
		return areaRows.get(areaKey);
	}

	public Map<String, EditOpinionsEntity> getOpinionFiles() {
		return opinionFiles;
	}

	public void setOpinionFiles(Map<String, EditOpinionsEntity> opinionFiles) {
		this.opinionFiles = opinionFiles == null ? new LinkedHashMap<>() : opinionFiles;
	}

	/** 键为 "flow-<pk>-<pId>-<pnId>" */
	public EditOpinionsEntity getOpinionFiles(String key) {
		return opinionFiles.get(key);
	}

	/** 主表元数据的 value */
	public String getMetaDataEntityValue(String metaId) {
		return getMetaDataEntityValue(metaId, "value");
	}

	/** 主表元数据某字段的值；没有该元数据或字段时为 "" */
	public String getMetaDataEntityValue(String metaId, String field) {
		// Each missing level gives "": no main row, no metadata under metaId, no such field, or a
		// null stored value. For example, an absent "text" field yields "".
		MetaDataEntity metaData = mainRowMetaData == null ? null : mainRowMetaData.getMetaData(metaId);
		Object value = metaData == null ? null : metaData.getDataValue(field);
		return value == null ? "" : value.toString();
	}
}
