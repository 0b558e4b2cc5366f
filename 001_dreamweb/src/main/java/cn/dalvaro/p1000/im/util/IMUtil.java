/*
 * Parses DB config key SYS-IM-0001 as a JSON object, reading the config again on every call.
 */
package cn.dalvaro.p1000.im.util;

import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;

/**
 * IM服务器配置
 */
public class IMUtil {

	private IMUtil() {
	}

	/**
	 * IM服务器配置（G_CONFIG SYS-IM-0001，JSON：url服务地址、expire缓存时间等），未配置时为null
	 */
	public static JSONObject getIMConfig() {
		return JSONUtil.str2json(SuperKit.getStringFromDBConfig("SYS-IM-0001"));
	}
}
