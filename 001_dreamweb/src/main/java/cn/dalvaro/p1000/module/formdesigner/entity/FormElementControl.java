/*
 * Carries one designer control during form rendering: its bound module metadata, the saved design
 * JSON, the render config, the x attribute object, and a flag for field-bound controls.
 */
package cn.dalvaro.p1000.module.formdesigner.entity;

import cn.dalvaro.p1000.module.metadata.entity.ModuleMetaData;

import com.alibaba.fastjson.JSONObject;

/**
 * 表单设计器中放置的控件
 */
public class FormElementControl {

	/**
	 * 控件绑定的模块元数据
	 */
	private ModuleMetaData metaData;

	/**
	 * 设计器保存的控件定义，含 oaAttrs
	 */
	private JSONObject designJSON = new JSONObject();

	/**
	 * 控件配置（渲染时的 config 属性）
	 */
	private JSONObject config = new JSONObject();

	/**
	 * 控件的 x 属性
	 */
	private JSONObject x = new JSONObject();

	/**
	 * 是否元数据控件（绑定字段）
	 */
	private boolean metaControl;

	public ModuleMetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(ModuleMetaData metaData) {
		this.metaData = metaData;
	}

	/**
	 * designJSON and x start as empty objects and have no setters, so callers fill them in place;
	 * putXAttrValue writes into x.
	 */
	public JSONObject getDesignJSON() {
		return designJSON;
	}

	public JSONObject getConfig() {
		return config;
	}

	public void setConfig(JSONObject config) {
		this.config = config;
	}

	public JSONObject getX() {
		return x;
	}

	public boolean isMetaControl() {
		return metaControl;
	}

	public void setMetaControl(boolean metaControl) {
		this.metaControl = metaControl;
	}

	public void putXAttrValue(String key, String value) {
		x.put(key, value);
	}
}
