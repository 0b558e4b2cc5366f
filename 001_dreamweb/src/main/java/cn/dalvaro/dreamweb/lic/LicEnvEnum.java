/*
 * Two fixed environments whose getValue text matches the constant name, e.g. PROD gives "PROD".
 */
package cn.dalvaro.dreamweb.lic;

/**
 * 
 * <p>
 * 标题：LicEnvEnum<br/>
 * 描述：授权环境（授权文件env字段的取值）<br/>
 * </p>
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
