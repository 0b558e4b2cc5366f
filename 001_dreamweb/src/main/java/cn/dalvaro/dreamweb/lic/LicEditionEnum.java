package cn.dalvaro.dreamweb.lic;

/**
 * 
 * <p>
 * 标题：LicEditionEnum<br/>
 * 描述：Lic产品版本<br/>
 * </p>
 * 
 * @see cn.dalvaro.dreamweb.lic.LicProduct
 */
public enum LicEditionEnum {
	/** 基础版本 */
	BASIC(1),
	/** 高级版本 */
	ADVANCED(2),
	/** 专业版本 */
	PROFESSIONAL(9);

	/**
	 * 
	 * <p>
	 * 标题: LicEditionEnum<br/>
	 * 描述: 构造方法<br/>
	 * </p>
	 */
	private LicEditionEnum(int value) {
		this.value = value;
	}

	/**
	 * Only numeric order matters: Lic.validate rejects a product whose edition is below the
	 * requested value.
	 */
	private int value;

	/**
	 * 
	 * <p>
	 * 标题: getValue<br/>
	 * 描述: 获取值<br/>
	 * </p>
	 * 
	 * @return 获取Lic产品版本
	 */
	public int getValue() {
		return value;
	}
}
