/*
 * Maps the columns of one G_MODULE_METADATA_FIELD row through annotations and exposes setters
 * only. FIELD_TYPE and ALLOW_NULL are declared as Types.INTEGER, while their _TEXT columns and
 * FIELD_LENGTH are plain strings.
 */
package cn.dalvaro.p1000.module.metadata.entity;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;

import java.sql.Types;

/**
 * 元数据项的存储字段，G_MODULE_METADATA_FIELD 一行；fid 为所属 ModuleMetaData 的 id
 */
@Table(name = "G_MODULE_METADATA_FIELD")
public class ModuleMetaDataField {

	@PK
	@Column(name = "ID")
	private String id;

	/** 字段标识：value、text ... */
	@Column(name = "FIELD_ID")
	private String fieldId;

	/**
	 * Holds the ID of the owning metadata row, not its META_ID; the loading service attaches
	 * fields by this value.
	 */
	@Column(name = "FID")
	private String fid;

	/** 存储列名 */
	@Column(name = "FIELD_NAME")
	private String fieldName;

	/** 2 数字，3 日期，5 文本，其他为字符 */
	@Column(name = "FIELD_TYPE", type = Types.INTEGER)
	private Integer fieldType;

	@Column(name = "FIELD_TYPE_TEXT")
	private String fieldTypeText;

	/**
	 * The length is kept as text rather than as a number.
	 */
	@Column(name = "FIELD_LENGTH")
	private String fieldLength;

	/** 1：允许为空 */
	@Column(name = "ALLOW_NULL", type = Types.INTEGER)
	private Integer allowNull;

	@Column(name = "ALLOW_NULL_TEXT")
	private String allowNullText;

	public void setId(String id) {
		this.id = id;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Codes are read back through FieldType.getByCode, which maps 4 to DATETIME and any code
	 * outside 2 to 5 to VARCHAR.
	 */
	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}

	public void setFieldTypeText(String fieldTypeText) {
		this.fieldTypeText = fieldTypeText;
	}

	public void setFieldLength(String fieldLength) {
		this.fieldLength = fieldLength;
	}

	public void setAllowNull(Integer allowNull) {
		this.allowNull = allowNull;
	}

	public void setAllowNullText(String allowNullText) {
		this.allowNullText = allowNullText;
	}
}
