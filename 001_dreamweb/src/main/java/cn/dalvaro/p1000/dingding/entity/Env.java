/*
 * Holds the DingTalk open-API base address read from DB config key SYS-DINGDING-0001. initProp
 * must run before pushes, and an empty address stops them.
 */
package cn.dalvaro.p1000.dingding.entity;

import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.util.SuperKit;

/**
 * 钉钉环境：开放接口地址（G_CONFIG SYS-DINGDING-0001），未配置时不推送
 */
public class Env {

	/** 钉钉开放接口地址，如 https://oapi.dingtalk.com */
	public static String OAPI_HOST = "";

	private Env() {
	}

	public static void initProp() {
		String host = StringUtil.nullToEmpty(SuperKit.getStringFromDBConfig("SYS-DINGDING-0001")).trim();
		// A trailing slash is dropped so appended paths such as /gettoken join with exactly one
		// slash.
		OAPI_HOST = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
	}
}
