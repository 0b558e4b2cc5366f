/*
 * A mutable holder for one form placeholder while a form is generated: its XPATH id, the output
 * tag, the metadata and sub-form keys, the control name and a JSON config. Only config starts
 * non-null; the others stay null until set.
 */
package cn.dalvaro.p1000.module.xform.entity;

import com.alibaba.fastjson.JSONObject;

import xsf.web.xtag.tag.OutTag;

/**
 * 表单上的一个控件占位符 "{id}"（G_FORMELEMENT 一行），每次生成表单时新建
 */
public class FormElementTag {

	/** 占位符（G_FORMELEMENT.XPATH） */
	private String id;

	private OutTag tag;

	/** 元数据标识（META_ID） */
	private String metaKey;

	/** 子表单标识（FMETA_ID），空为主表单 */
	private String fmetaKey;

	private String controlName;

	/**
	 * Starts as an empty JSON object so callers can add settings without a null check, though
	 * setConfig can replace it with null.
	 */
	private JSONObject config = new JSONObject();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public OutTag getTag() {
		return tag;
	}

	public void setTag(OutTag tag) {
		this.tag = tag;
	}

	public String getMetaKey() {
		return metaKey;
	}

	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public String getFmetaKey() {
		return fmetaKey;
	}

	public void setFmetaKey(String fmetaKey) {
		this.fmetaKey = fmetaKey;
	}

	public String getControlName() {
		return controlName;
	}

	public void setControlName(String controlName) {
		this.controlName = controlName;
	}

	public JSONObject getConfig() {
		return config;
	}

	public void setConfig(JSONObject config) {
		this.config = config;
	}
}
