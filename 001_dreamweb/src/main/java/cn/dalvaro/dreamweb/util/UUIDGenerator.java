/*
 * Builds 31-character keys from a 12-digit yyMMddHHmmss timestamp in the default time zone
 * followed by 19 characters. Each of those characters is drawn uniformly from the 62 digits and
 * letters by one shared SecureRandom.
 */
package cn.dalvaro.dreamweb.util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 主键生成器：yyMMddHHmmss加19位随机字母数字，共31位，如180525165756RL1nDqsDFsqIU2O5ZmG
 */
public class UUIDGenerator {

    private static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    private static final int RANDOM_LENGTH = 19;

    private static final SecureRandom RANDOM = new SecureRandom();

    private UUIDGenerator() {
    }

    public static String getUUID() {
        StringBuilder sb = new StringBuilder(31);
        // The timestamp comes first, so keys created in a later second sort after earlier ones as
        // plain strings within the same century.
        sb.append(new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
        for (int i = 0; i < RANDOM_LENGTH; i++) {
            // nextInt(62) gives an index from 0 to 61, so each position has 62 equally likely
            // characters.
            sb.append(CHARS[RANDOM.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }
}
