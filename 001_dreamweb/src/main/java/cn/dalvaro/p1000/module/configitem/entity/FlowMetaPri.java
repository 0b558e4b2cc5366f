/*
 * Turns one G_FLOW_METADATA row into flags for a single metadata item. Every flag is normalized to
 * 1 or -1 when the object is built, and the is-methods report true only for exactly 1.
 */
package cn.dalvaro.p1000.module.configitem.entity;

import cn.dalvaro.dreamweb.util.JSONUtil;

import com.alibaba.fastjson.JSONObject;

/**
 * 一个元数据在一个流程节点上的权限（1 是，-1 否），取自 G_FLOW_METADATA 的一行
 */
public class FlowMetaPri {

	private String metaId;

	private int allowEdit;

	private int allowDisplay;

	private int allowSave;

	private int allowVerify;

	private int allowDefaultValue;

	/** 1：丢弃已存的值，使用默认值 */
	private Integer forceDefault;

	/** row 为小写列名的行：meta_id、allow_edit ...；空值时显示和默认值为允许，其他为不允许 */
	public FlowMetaPri(JSONObject row) {
		metaId = JSONUtil.getString(row, "meta_id");
		allowEdit = flag(row, "allow_edit", -1);
		allowDisplay = flag(row, "allow_display", 1);
		allowSave = flag(row, "allow_save", -1);
		allowVerify = flag(row, "allow_verify", -1);
		allowDefaultValue = flag(row, "allow_default_value", 1);
		String force = JSONUtil.getString(row, "force_default");
		// forceDefault stays null only when the raw string is empty; otherwise it holds 1 or -1 as
		// given by flag.
		forceDefault = force.isEmpty() ? null : Integer.valueOf(flag(row, "force_default", -1));
	}

	/**
	 * Blank or whitespace-only values take the default, "1" gives 1 and anything else gives -1.
	 * For example "0" or "Y" give -1, and a blank allow_display gives 1.
	 */
	private static int flag(JSONObject row, String key, int defaultValue) {
		String value = JSONUtil.getString(row, key).trim();
		return value.isEmpty() ? defaultValue : ("1".equals(value) ? 1 : -1);
	}

	public String getMetaId() {
		return metaId;
	}

	public boolean isAllowEdit() {
		return allowEdit == 1;
	}

	public boolean isAllowDisplay() {
		return allowDisplay == 1;
	}

	/**
	 * Takes a raw int, so only 1 makes isAllowDisplay true; any other value hides the item.
	 */
	public void setAllowDisplay(int allowDisplay) {
		this.allowDisplay = allowDisplay;
	}

	public boolean isAllowSave() {
		return allowSave == 1;
	}

	public boolean isAllowVerify() {
		return allowVerify == 1;
	}

	public boolean isAllowDefaultValue() {
		return allowDefaultValue == 1;
	}

	public Integer getForceDefault() {
		return forceDefault;
	}
}
