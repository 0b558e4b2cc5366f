/*
 * Maps the numeric scanner-type setting to an enum constant, e.g. 2 to SERIAL.
 */
package cn.dalvaro.p1000.constant;

/**
 * 扫描枪类型（GW-GENERAL-0020）；名称小写即脚本 /resource/js/scanning-gun-名称.js
 */
public enum ScanningGunType {
	/** 不使用扫描枪 */
	NO(0),
	/** 键盘输入式扫描枪 */
	KEYBOARD(1),
	/** 串口扫描枪 */
	SERIAL(2);

	private final int type;

	ScanningGunType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * 未知取值为NO
	 */
	public static ScanningGunType getScanningGunType(int type) {
		// A linear scan over the three constants; any other number, such as 3 or -1, falls back to
		// NO.
		for (ScanningGunType gunType : values()) {
			if (gunType.type == type) {
				return gunType;
			}
		}
		return NO;
	}
}
