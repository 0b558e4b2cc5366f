/*
 * Holds the IM server cache time in seconds, 7200 by default; the field is non-final so it can be
 * reassigned at run time.
 */
package cn.dalvaro.p1000.im.constants;

/**
 * IM常量
 */
public class IMConstants {

	/** IM服务器缓存时间（秒），由IM配置的expire覆盖 */
	public static int EXPIRE_TIME = 7200;

	private IMConstants() {
	}
}
