package cn.dalvaro.p1000.module.metadata.constant;

/**
 * 元数据格式表达式的类型（JSON 中的 "type"）
 */
public enum FormatType {

	/** 日期：value 为 "数据格式|显示格式" */
	DATE,
	/** 其他文本格式 */
	TEXT;

	/** 不区分大小写；空或未知时为 TEXT，从不返回 null */
	public static FormatType get(String type) {
		if (type != null) {
			for (FormatType formatType : values()) {
				if (formatType.name().equalsIgnoreCase(type.trim())) {
					return formatType;
				}
			}
		}
		return TEXT;
	}
}
