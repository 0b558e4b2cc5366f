/*
 * Decrypts a stored value by posting it to the configured URL plus /decrypt as the URL-encoded
 * form field data. It returns what PostHelper.sendPost returns.
 */
package cn.dalvaro.p1000.module.safe.crypto;

import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.flow.util.PostHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 加解密厂商服务：配置（SYS-SEC-0036）中的url为厂商服务地址，解密请求为 POST {url}/decrypt，参数data为密文，返回明文
 */
public class VendorCryptoEngine implements CryptoEngineService {

	private final String url;

	public VendorCryptoEngine(String url) {
		this.url = url;
	}

	@Override
	public String decryptData(String cipherText) {
		// Null or empty input is returned as is, with no network call.
		if (StringUtil.isEmpty(cipherText)) {
			return cipherText;
		}
		try {
			return PostHelper.sendPost(url + "/decrypt", "data=" + URLEncoder.encode(cipherText, StandardCharsets.UTF_8.name()));
		} catch (IOException e) {
			throw new IllegalStateException("数据解密失败：" + url, e);
		}
	}
}
