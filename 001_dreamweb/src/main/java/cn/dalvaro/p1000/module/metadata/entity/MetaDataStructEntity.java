/*
 * Holds one metadata definition built from a G_MODULE_METADATA row, with its storage fields added
 * afterwards in field SHOWORDER. When rows are read, only definitions with a dbTable and at least
 * one field take part, and fieldMap order decides getFirstField.
 */
package cn.dalvaro.p1000.module.metadata.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单上一个元数据的定义（G_MODULE_METADATA 一行及其字段）
 */
public class MetaDataStructEntity {

	private String metaName;

	private String metaKey;

	/**
	 * Null when the RANGE_CODE text gives no JSON object; defaultExp follows the same rule with
	 * DEFAULT_EXP.
	 */
	private CodeEntity rangeCode;

	private CodeEntity defaultExp;

	/**
	 * Set only when FORMAT_EXP gives a JSON object; its type falls back to TEXT when missing or
	 * unknown.
	 */
	private FormatEntity formatExp;

	/** 验证项名 -> 参数，如 required、lengthRange */
	private Map<String, Object> validateMap;

	/** 控件名，如 controlTextBox、controlHidden */
	private List<String> controlList = new ArrayList<>();

	/** 存储表 */
	private String dbTable;

	/**
	 * True only when IS_MULTIPLE is exactly 1.
	 */
	private boolean multiple;

	/**
	 * Defaults to true; the service turns it off only when SHOW_PLACEHOLDER is -1, so 0 still
	 * shows the placeholder.
	 */
	private boolean showPlaceholder = true;

	/**
	 * True only when IS_ENCRYPTED is exactly 1.
	 */
	private boolean encrypted;

	private String desensitizeType;

	private String define;

	/** "2"：只读按禁用显示 */
	private String onlyReadMode;

	/**
	 * Keyed by field key; a second field with the same key replaces the first in place.
	 */
	private Map<String, FieldEntity> fieldMap = new LinkedHashMap<>();

	public String getMetaName() {
		return metaName;
	}

	public void setMetaName(String metaName) {
		this.metaName = metaName;
	}

	public String getMetaKey() {
		return metaKey;
	}

	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public CodeEntity getRangeCode() {
		return rangeCode;
	}

	public void setRangeCode(CodeEntity rangeCode) {
		this.rangeCode = rangeCode;
	}

	public CodeEntity getDefaultExp() {
		return defaultExp;
	}

	public void setDefaultExp(CodeEntity defaultExp) {
		this.defaultExp = defaultExp;
	}

	public FormatEntity getFormatExp() {
		return formatExp;
	}

	public void setFormatExp(FormatEntity formatExp) {
		this.formatExp = formatExp;
	}

	public Map<String, Object> getValidateMap() {
		return validateMap;
	}

	public void setValidateMap(Map<String, Object> validateMap) {
		this.validateMap = validateMap;
	}

	public List<String> getControlList() {
		return controlList;
	}

	public void setControlList(List<String> controlList) {
		// Null becomes an empty list, so control lookups can call contains without a null check.
		this.controlList = controlList == null ? new ArrayList<>() : controlList;
	}

	public String getDbTable() {
		return dbTable;
	}

	public void setDbTable(String dbTable) {
		this.dbTable = dbTable;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isShowPlaceholder() {
		return showPlaceholder;
	}

	public void setShowPlaceholder(boolean showPlaceholder) {
		this.showPlaceholder = showPlaceholder;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public String getDesensitizeType() {
		return desensitizeType;
	}

	public void setDesensitizeType(String desensitizeType) {
		this.desensitizeType = desensitizeType;
	}

	public String getDefine() {
		return define;
	}

	public void setDefine(String define) {
		this.define = define;
	}

	public String getOnlyReadMode() {
		return onlyReadMode;
	}

	public void setOnlyReadMode(String onlyReadMode) {
		this.onlyReadMode = onlyReadMode;
	}

	public Map<String, FieldEntity> getFieldMap() {
		return fieldMap;
	}

	public void putField(FieldEntity field) {
		fieldMap.put(field.getKey(), field);
	}

	/** 第一个字段；没有字段时为 null */
	public FieldEntity getFirstField() {
		// First in insertion order, which follows the field query's SHOWORDER, ID order.
		Iterator<FieldEntity> it = fieldMap.values().iterator();
		return it.hasNext() ? it.next() : null;
	}

	public FieldEntity getField(String key) {
		return fieldMap.get(key);
	}
}
