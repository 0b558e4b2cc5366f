/*
 * Exposes the security switches. Verification reads a flag already loaded into SystemConfig, while
 * placeholder mode and the global desensitize rule are read through SuperKit.getStringFromDBConfig
 * on each call.
 */
package cn.dalvaro.p1000.module.safe.util;

import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.util.SuperKit;

/**
 * 加密与脱敏开关
 */
public class VerifyUtil {

	private VerifyUtil() {
	}

	/** 启用验签/加密功能（SYS-SEC-0034为1） */
	public static boolean isVerifyEnable() {
		return SystemConfig.ENABLE_VERIFY;
	}

	/** 占位符模式：字段未设脱敏规则时使用全局规则（SYS-SEC-0035为1） */
	public static boolean usePlaceHolder() {
		return "1".equals(SuperKit.getStringFromDBConfig("SYS-SEC-0035"));
	}

	/** 全局脱敏规则（SYS-SEC-0037） */
	public static String getDesensitizeType() {
		return SuperKit.getStringFromDBConfig("SYS-SEC-0037");
	}

	/** 该脱敏规则是否遮盖内容：空或none不遮盖 */
	public static boolean needDesensitize(String desensitizeType) {
		// The test is trimmed and ignores case, so " NONE " also means no masking.
		return StringUtil.isNotBlank(desensitizeType) && !SafeUtil.DESENSITIZE_NONE.equalsIgnoreCase(desensitizeType.trim());
	}
}
