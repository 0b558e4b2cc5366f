package cn.dalvaro.dreamweb.lic;

/**
 * 授权环境（授权文件env字段的取值）
 */
public enum LicEnvEnum {
	/** 测试环境 */
	TEST("TEST"),
	/** 生产环境 */
	PROD("PROD");

	private final String value;

	private LicEnvEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
