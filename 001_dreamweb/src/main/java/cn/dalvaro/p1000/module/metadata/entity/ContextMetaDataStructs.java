/*
 * Holds the metadata definitions of one scope in insertion order, plus nested sub-form scopes, and
 * builds per-control summaries from them. The maps are final and handed out directly, so additions
 * go through putMetaData or through the returned maps themselves.
 */
package cn.dalvaro.p1000.module.metadata.entity;

import cn.dalvaro.dreamweb.control.constant.ControlConstants;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个作用域（主表单或一个子表单）的元数据结构，键为元数据标识；子表单的结构嵌套在主表单中
 */
public class ContextMetaDataStructs {

	private final String moduleId;

	/** "main" 或子表单标识 */
	private final String scope;

	/**
	 * Keyed by metaKey; a second definition with the same key replaces the first but keeps the
	 * first one's position.
	 */
	private final Map<String, MetaDataStructEntity> metaDatas = new LinkedHashMap<>();

	/**
	 * The loading service fills this only on the main scope, keyed by each sub-form's FMETA_ID.
	 */
	private final Map<String, ContextMetaDataStructs> subMetaDataStructs = new LinkedHashMap<>();

	public ContextMetaDataStructs(String moduleId, String scope) {
		this.moduleId = moduleId;
		this.scope = scope;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getScope() {
		return scope;
	}

	public Map<String, MetaDataStructEntity> getMetaDatas() {
		return metaDatas;
	}

	public MetaDataStructEntity getMetaData(String metaKey) {
		return metaDatas.get(metaKey);
	}

	public void putMetaData(MetaDataStructEntity metaData) {
		metaDatas.put(metaData.getMetaKey(), metaData);
	}

	public Map<String, ContextMetaDataStructs> getSubMetaDataStructs() {
		return subMetaDataStructs;
	}

	/** 子表单的结构；没有时为 null */
	public ContextMetaDataStructs getSubMetaDataStruct(String subformKey) {
		return subMetaDataStructs.get(subformKey);
	}

	/** 本作用域意见控件的元数据配置 */
	public JSONObject getOpinionMetaData() {
		return controlMetaData(ControlConstants.CONTROL_EDIT_OPINION);
	}

	/** 本作用域附件控件的元数据配置 */
	public JSONObject getAttachMetaData() {
		return controlMetaData(ControlConstants.CONTROL_FILE_UPLOAD);
	}

	/** 本作用域相关文件控件的元数据配置 */
	public JSONObject getRelationFileMetaData() {
		return controlMetaData(ControlConstants.CONTROL_FILE_RELATION);
	}

	/**
	 * 控件列表含 controlName 的元数据：{metaKey: {metaKey, metaName, dbTable, validators}}
	 */
	private JSONObject controlMetaData(String controlName) {
		// An ordered JSONObject keeps the result in the same order as metaDatas.
		JSONObject result = new JSONObject(true);
		for (MetaDataStructEntity metaData : metaDatas.values()) {
			// Exact, case-sensitive match against control names; a metadata listed under several
			// controls appears in each matching result.
			if (metaData.getControlList().contains(controlName)) {
				JSONObject item = new JSONObject(true);
				item.put("metaKey", metaData.getMetaKey());
				item.put("metaName", metaData.getMetaName());
				item.put("dbTable", metaData.getDbTable());
				// validators is null for metadata without a validation expression.
				item.put("validators", metaData.getValidateMap());
				result.put(metaData.getMetaKey(), item);
			}
		}
		return result;
	}
}
