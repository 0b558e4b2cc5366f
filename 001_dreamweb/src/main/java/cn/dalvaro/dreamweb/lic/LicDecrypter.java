/*
 * Loads an X.509 certificate's public key from the classpath when the object is constructed. It
 * then decrypts license bytes: a 16-byte header that must Base64-decode to KEY_PREFIX, followed by
 * RSA ciphertext. The ciphertext is decrypted in chunks of at most 128 bytes and the results are
 * concatenated. A missing key or a wrong header exits the JVM; other failures are thrown to the
 * caller.
 */
package cn.dalvaro.dreamweb.lic;

import cn.dalvaro.dreamweb.exception.ErrorStatus;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

/**
 * 
 * <p>
 * 标题：LicDecrypter<br/>
 * 描述：授权文件解密<br/>
 * </p>
 * 
 * @see cn.dalvaro.dreamweb.lic.Lic
 */
@Component
public class LicDecrypter {
	/**
	 * ClassPathResource drops the leading slash, so this is looked up from the classpath root.
	 */
	private static String PUBLIC_CER_FILE_PATH = "/cn/dalvaro/dreamweb/lic/public.cer";
	/** 解密最大长度 */
	private static int MAX_DECRYPT_BLOCK = 128;
	/** 最新授权认证前缀 **/
	private static String KEY_PREFIX = "DreamWeb2.0";
	/** 公钥 */
	private PublicKey publicKey;

	/**
	 * The key is loaded eagerly so that decrypt can use it without further setup.
	 */
	public LicDecrypter() {
		initPublicKey();
	}

	/**
	 * 
	 * <p>
	 * 标题: initPublicKey<br/>
	 * 描述: 读取授权公钥</br>
	 * </p>
	 */
	private void initPublicKey() {
		InputStream in = null;
		try {
			Resource resource = new ClassPathResource(PUBLIC_CER_FILE_PATH);

			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// 读文件
			in = resource.getInputStream();
			// 证书
			Certificate certificate = cf.generateCertificate(in);
			// 获取公钥
			this.publicKey = certificate.getPublicKey();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("auth:" + ErrorStatus.AUTH_PUBLIC_KEY_NOT_FOUND.toString());
			System.exit(-1);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * <p>
	 * 标题: decrypt<br/>
	 * 描述: 公钥解密<br/>
	 * </p>
	 * 
	 * @param text
	 *            解密内容
	 * @return 解密结果
	 * @throws Exception
	 *             相关异常
	 */
	public byte[] decrypt(byte[] text) throws Exception {
		// Input shorter than 16 bytes makes the result size negative, and the array allocation
		// throws NegativeArraySizeException.
		int length = 16;

		byte[] prefixByte = new byte[length];
		byte[] result = new byte[text.length - length];

		// 截取前缀
		System.arraycopy(text, 0, prefixByte, 0, length);

		// 验证前缀
		boolean validatePrefix = validatePrefix(prefixByte);
		if (!validatePrefix) {
			System.out.println("auth:" + ErrorStatus.AUTH_LICENSE_INVALID.toString());
			System.exit(-1);
		}

		// 拷贝正文
		System.arraycopy(text, length, result, 0, result.length);

		// 解析正文
		return decryptContent(result);
	}

	/**
	 * 
	 * <p>
	 * 标题: validatePrefix<br/>
	 * 描述: 验证前缀<br/>
	 * </p>
	 * 
	 * @param text
	 *            验证内容
	 * @return 验证结果
	 */
	private boolean validatePrefix(byte[] text) {
		// The 11 ASCII bytes of KEY_PREFIX encode to 15 Base64 characters plus one '=', which
		// exactly fills the 16-byte header. The decoded bytes use the platform default charset.
		String str = new String(Base64.getMimeDecoder().decode(text));
		return KEY_PREFIX.equals(str);
	}

	/**
	 * 
	 * <p>
	 * 标题: decryptContent<br/>
	 * 描述: 解密正文<br/>
	 * </p>
	 * 
	 * @param text
	 *            解密内容
	 * @return 解密结果
	 * @throws Exception
	 *             相关异常
	 */
	private byte[] decryptContent(byte[] text) throws Exception {
		// Decrypting with the public key reverses data that was encrypted with the matching
		// private key.
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);

		int textLength = text.length;
		int offSet = 0;
		byte[] cache = new byte[0];
		byte[] resultByte = new byte[0];

		while (textLength - offSet > 0) {
			// For example, 300 bytes are processed at offsets 0, 128 and 256, in chunks of 128,
			// 128 and 44.
			if (textLength - offSet > MAX_DECRYPT_BLOCK) {
				cache = cipher.doFinal(text, offSet, MAX_DECRYPT_BLOCK);
				offSet += MAX_DECRYPT_BLOCK;
			} else {
				cache = cipher.doFinal(text, offSet, textLength - offSet);
				offSet = textLength;
			}

			// Grows the result array and appends the decrypted chunk at its end.
			resultByte = Arrays.copyOf(resultByte, resultByte.length + cache.length);
			System.arraycopy(cache, 0, resultByte, resultByte.length - cache.length, cache.length);
		}

		return resultByte;
	}
}
