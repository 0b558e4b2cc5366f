/*
 * Computes one check character over 0-9 and A-Z with the iterative MOD 37,36 scheme, ignoring
 * case, and returns it in the requested case.
 */
package cn.dalvaro.dreamweb.util;

/**
 * 校验码计算：GB/T 17710（ISO/IEC 7064）字母数字混合系统 MOD 37,36，字符集0-9A-Z
 */
public class CheckDigits {

    private static final String CHARSET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final int MOD = 36;

    private CheckDigits() {
    }

    /**
     * 计算校验字符
     *
     * @param content   参与计算的字符序列（0-9、A-Z，小写按大写计）
     * @param lowerCase 校验字符是否以小写返回
     * @return 校验字符
     */
    public static String calculateAlphanumericCheckDigit(String content, boolean lowerCase) {
        // The running value starts at 36. Each character adds its index, the sum is reduced mod 36
        // with 0 taken as 36, and the result is doubled mod 37. For 'A' (index 10): sum 10,
        // product 20, check (37 - 20) mod 36 = 17, which is 'H'.
        int product = MOD;
        String text = content.toUpperCase();
        for (int i = 0; i < text.length(); i++) {
            int value = CHARSET.indexOf(text.charAt(i));
            // content must be non-null, and any character outside the set, such as '-' or a space,
            // fails immediately.
            if (value < 0) {
                throw new IllegalArgumentException("非法字符: " + text.charAt(i));
            }
            int sum = (product + value) % MOD;
            if (sum == 0) {
                sum = MOD;
            }
            product = (sum * 2) % (MOD + 1);
        }
        int check = (MOD + 1 - product) % MOD;
        String digit = String.valueOf(CHARSET.charAt(check));
        return lowerCase ? digit.toLowerCase() : digit;
    }
}
