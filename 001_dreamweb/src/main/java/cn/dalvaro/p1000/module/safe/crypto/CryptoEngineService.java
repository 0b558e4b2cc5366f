package cn.dalvaro.p1000.module.safe.crypto;

/**
 * 加解密引擎
 */
public interface CryptoEngineService {

	/**
	 * 解密一个加密存储的字段值
	 */
	String decryptData(String cipherText);
}
