/*
 * Holds one process-wide RSA key pair, hands out its public key for clients to encrypt with, and
 * decrypts their ciphertext with the private key. getPublicKey and decrypt both call initRsaKey
 * first, so the pair is created lazily on first use. The pair lives only in memory: a restart
 * produces a new pair, and text encrypted with an earlier public key can no longer be decrypted.
 */
package cn.dalvaro.dreamweb.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.util.Base64;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA参数加解密：启动时生成本机密钥对并保存在内存中，公钥交给页面加密，服务端用私钥解密
 */
public class RSAUtils {

    private static Logger logger = LoggerFactory.getLogger(RSAUtils.class);

    private static final String ALGORITHM = "RSA";

    private static final int KEY_SIZE = 2048;

    /**
     * volatile makes the pair assigned inside the synchronized initRsaKey visible to threads that
     * read it without the lock.
     */
    private static volatile KeyPair keyPair;

    private RSAUtils() {
    }

    /**
     * 生成密钥对（已生成时保持不变）
     */
    public static synchronized void initRsaKey() {
        // Once set, the pair is never replaced, so a public key handed out earlier stays valid for
        // the life of the process.
        if (keyPair != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
            generator.initialize(KEY_SIZE);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            // On failure keyPair stays null and the next call tries again.
            logger.error("RSA密钥生成失败", e);
        }
    }

    /**
     * 公钥（X.509编码的Base64文本）
     */
    public static String getPublicKey() {
        initRsaKey();
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /**
     * 用私钥解密公钥加密的Base64密文（PKCS#1填充，按密钥长度分段）
     */
    public static String decrypt(String cipherText) throws GeneralSecurityException {
        initRsaKey();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        byte[] data = Base64.getDecoder().decode(cipherText);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Each ciphertext block is as long as the modulus: 2048 bits / 8 = 256 bytes. A 512-byte
        // decoded input is therefore decrypted as two blocks whose plaintexts are concatenated.
        int block = privateKey.getModulus().bitLength() / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            byte[] part = cipher.doFinal(data, offset, Math.min(block, data.length - offset));
            out.write(part, 0, part.length);
        }
        // All block plaintexts are joined before decoding, so a multi-byte UTF-8 character split
        // across two blocks still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
