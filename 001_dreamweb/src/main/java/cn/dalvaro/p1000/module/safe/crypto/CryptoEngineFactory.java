/*
 * Lazily builds and caches one VendorCryptoEngine and rebuilds it when the vendor or its config
 * string changes. Both methods synchronize on the class.
 */
package cn.dalvaro.p1000.module.safe.crypto;

import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;

/**
 * 按配置的加解密厂商（SYS-SEC-0025）与厂商配置（SYS-SEC-0036，JSON，url为服务地址）提供加解密引擎
 */
public class CryptoEngineFactory {

	private static CryptoEngineService instance;

	/** 创建instance时的厂商与配置 */
	private static String instanceKey;

	private CryptoEngineFactory() {
	}

	/**
	 * 未配置厂商时为null
	 */
	public static synchronized CryptoEngineService getInstance() {
		String vendor = SystemConfig.CRYPTO_VENDOR;
		if (StringUtil.isEmpty(vendor)) {
			return null;
		}
		// The key joins the vendor and the raw config, so editing either forces a new engine on
		// the next call.
		String key = vendor + "|" + SystemConfig.CRYPTO_VENDOR_CONFIG;
		if (instance == null || !key.equals(instanceKey)) {
			String url = JSONUtil.getString(JSONUtil.str2json(SystemConfig.CRYPTO_VENDOR_CONFIG), "url");
			if (StringUtil.isEmpty(url)) {
				// Returns null without caching, so the config is parsed again on every call until
				// a url appears.
				return null;
			}
			instance = new VendorCryptoEngine(url);
			instanceKey = key;
		}
		return instance;
	}

	public static synchronized void destroy() {
		instance = null;
		instanceKey = null;
	}
}
