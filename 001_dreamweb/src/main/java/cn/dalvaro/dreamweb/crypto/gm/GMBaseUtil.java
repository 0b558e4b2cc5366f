/*
 * Registers the BouncyCastle provider when the class initializes, and holds shared encoding,
 * attachment-separator and attachment-size constants.
 */
package cn.dalvaro.dreamweb.crypto.gm;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * @description：国密工具类
 */
public class GMBaseUtil {
    static {
        Security.addProvider(new BouncyCastleProvider());
    }
    public static final String ENCODING = "UTF-8";
    public static String ATTACHMENT_ENCODE_SEPARATOR = "******examplesoft_file_encode_separator******";
    public static int ATTACHMENT_ENCODE_LIMIT_SIZE = 1024 * 1024;
    /**
     * Fixed at class initialization as 2 × 1048576 = 2097152; reassigning the non-final encode
     * limit later does not change it.
     */
    public static int ATTACHMENT_DECODE_LIMIT_SIZE = ATTACHMENT_ENCODE_LIMIT_SIZE * 2;

}
