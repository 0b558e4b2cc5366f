/*
 * Converts stored field type codes and type names into the FieldType used when metadata column
 * values are read.
 */
package cn.dalvaro.p1000.module.metadata.constant;

/**
 * 元数据字段的数据类型（G_MODULE_METADATA_FIELD.FIELD_TYPE：2 数字，3 日期，4 日期时间，5 文本，其他为字符）
 */
public enum FieldType {

	VARCHAR, TEXT, DECIMAL, DATE, DATETIME;

	/** 类型名，不区分大小写；空或未知时为 null */
	public static FieldType getByName(String name) {
		if (name != null) {
			for (FieldType type : values()) {
				if (type.name().equalsIgnoreCase(name.trim())) {
					return type;
				}
			}
		}
		return null;
	}

	/** 字段类型编码 */
	public static FieldType getByCode(int code) {
		// Codes other than 2 to 5 fall back to VARCHAR, so 1 or 7 both give VARCHAR.
		switch (code) {
		case 2:
			return DECIMAL;
		case 3:
			return DATE;
		case 4:
			return DATETIME;
		case 5:
			return TEXT;
		default:
			return VARCHAR;
		}
	}
}
