/*
 * Reads the mobile base URL, public or LAN, from the application settings and normalizes its
 * trailing slash.
 */
package cn.dalvaro.mobile.p1000.common.util;

import cn.dalvaro.dreamweb.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import xsf.resource.ResourceManager;

/**
 * 移动端基础路径
 */
public class MobileBaseUtil {

	private MobileBaseUtil() {
	}

	public static String getMobileBasePath(HttpServletRequest request) {
		return getMobileBasePath(request, false);
	}

	/**
	 * 移动端访问地址（scheme://host[:port]/context）：应用配置MobileBasePath，useLans为true时取内网地址MobileLanBasePath；
	 * 未配置时为空串，由调用方使用请求地址
	 */
	public static String getMobileBasePath(HttpServletRequest request, Boolean useLans) {
		// Boolean.TRUE.equals treats a null useLans as false, so the public address is used.
		String key = Boolean.TRUE.equals(useLans) ? "MobileLanBasePath" : "MobileBasePath";
		String path = StringUtil.nullToEmpty(ResourceManager.getAppKey(key)).trim();
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}
}
