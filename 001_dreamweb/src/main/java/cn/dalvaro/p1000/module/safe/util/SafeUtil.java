/*
 * Static data-security helpers. They start and stop the crypto engine through CryptoEngineFactory
 * and record encrypted columns per module in a JSON map. They also mask content by a desensitize
 * rule, whose "none" check is done by VerifyUtil.
 */
package cn.dalvaro.p1000.module.safe.util;

import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.safe.crypto.CryptoEngineFactory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据安全工具：加密引擎的启停、加密字段记录、内容脱敏
 */
public class SafeUtil {
	private static Logger logger = LoggerFactory.getLogger(SafeUtil.class);

	/** 不脱敏 */
	public static final String DESENSITIZE_NONE = "none";
	/** 全部遮盖 */
	public static final String DESENSITIZE_ALL = "all";
	/** 姓名：保留首字 */
	public static final String DESENSITIZE_NAME = "name";
	/** 手机号：保留前3位和后4位 */
	public static final String DESENSITIZE_MOBILE = "mobile";
	/** 证件号：保留前6位和后4位 */
	public static final String DESENSITIZE_IDCARD = "idcard";

	private SafeUtil() {
	}

	/**
	 * 启动加解密引擎（系统配置已加载后调用）
	 */
	public static void init() {
		// getInstance builds the engine at this point, so startup logs the vendor only when the
		// vendor is configured with a url.
		if (CryptoEngineFactory.getInstance() != null) {
			logger.info("加解密厂商：{}", SystemConfig.CRYPTO_VENDOR);
		}
	}

	public static void destroy() {
		CryptoEngineFactory.destroy();
	}

	/**
	 * 记录模块的加密字段：moduleId -> 列名数组
	 */
	public static JSONObject putEncryptedColumns(JSONObject columnsMap, String moduleId, Set<String> encryptedColumns) {
		// A null map gets a fresh one, and a module without encrypted columns leaves the map
		// unchanged, so callers must keep the returned object.
		JSONObject result = columnsMap == null ? new JSONObject() : columnsMap;
		if (StringUtil.isNotEmpty(moduleId) && encryptedColumns != null && !encryptedColumns.isEmpty()) {
			result.put(moduleId, new JSONArray(new ArrayList<Object>(encryptedColumns)));
		}
		return result;
	}

	/**
	 * 按脱敏规则遮盖内容；其他非空规则保留首尾各一个字符
	 */
	public static String desensitizationSafeContent(String content, String desensitizeType) {
		if (StringUtil.isEmpty(content) || !VerifyUtil.needDesensitize(desensitizeType)) {
			return content;
		}
		// Matching ignores case and surrounding spaces; for example, " Mobile " selects the mobile
		// rule.
		String type = desensitizeType.trim().toLowerCase();
		if (DESENSITIZE_ALL.equals(type)) {
			return mask(content, 0, 0);
		} else if (DESENSITIZE_NAME.equals(type)) {
			return mask(content, 1, 0);
		} else if (DESENSITIZE_MOBILE.equals(type)) {
			return mask(content, 3, 4);
		} else if (DESENSITIZE_IDCARD.equals(type)) {
			return mask(content, 6, 4);
		}
		return mask(content, 1, 1);
	}

	/**
	 * 保留前head个、后tail个字符，其余换成*；内容太短时只保留能保留的部分，至少遮盖一个字符
	 */
	private static String mask(String content, int head, int tail) {
		int length = content.length();
		// Shrinks tail first, then head, until at least one character stays masked. For example,
		// the mobile rule on "12345" cuts 3+4 down to 3+1, giving "123*5", and the name rule on a
		// single character gives "*".
		while (head + tail >= length && (head > 0 || tail > 0)) {
			if (tail > 0) {
				tail--;
			} else {
				head--;
			}
		}
		StringBuilder sb = new StringBuilder(content.substring(0, head));
		for (int i = head; i < length - tail; i++) {
			sb.append('*');
		}
		return sb.append(content.substring(length - tail)).toString();
	}
}
