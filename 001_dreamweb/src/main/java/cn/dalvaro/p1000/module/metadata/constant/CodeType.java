package cn.dalvaro.p1000.module.metadata.constant;

/**
 * 范围代码、默认值表达式的类型（JSON 中的 "type"）
 */
public enum CodeType {

	/** 代码表：value 为代码名称，id 为代码 ID */
	CODE("CODE"),
	/** 自定义数据源：value 为 CustomControlDataSource 的 bean 名 */
	ACTION("ACTION"),
	/** SQL：范围代码取 TEXT、VALUE 列，默认值取首行首列 */
	SQL("SQL"),
	/** SQL 的另一种写法，与 SQL 同样处理 */
	Sql("Sql"),
	/** 信息列表：value 为 "moduleId,listId" */
	LIST("LIST"),
	/** 表达式 */
	EXP("EXP"),
	/** [key] 参数 */
	PARAM("PARAM"),
	/** 常量，"UUID" 生成一个 */
	CONST("CONST"),
	/** 系统配置项 */
	CONFIG("CONFIG"),
	/** 多段拼接：[{type,value}] */
	CONCAT("CONCAT");

	private final String value;

	CodeType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * 按写法取类型：先区分大小写（SQL 与 Sql 各自对应），再不区分大小写；
	 * 空或未知的类型按常量处理，从不返回 null
	 */
	public static CodeType get(String type) {
		if (type != null) {
			String name = type.trim();
			for (CodeType codeType : values()) {
				if (codeType.value.equals(name)) {
					return codeType;
				}
			}
			for (CodeType codeType : values()) {
				if (codeType.value.equalsIgnoreCase(name)) {
					return codeType;
				}
			}
		}
		return CONST;
	}
}
