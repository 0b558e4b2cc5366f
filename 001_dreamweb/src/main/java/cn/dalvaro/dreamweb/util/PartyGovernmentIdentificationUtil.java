/*
 * Builds an identifier by joining the user's unit code, year, representative code and serial
 * number. It appends a check digit computed over that sequence and puts a fixed dotted prefix in
 * front.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.p1000.module.userinfo.entity.User;

public class PartyGovernmentIdentificationUtil {

    /**
     * @param year           年度
     * @param representCode  业务代表性数值
     * @param serialNumber   序号
     * @param user           操作人
     * @return 唯一标识
     */
    public static String getIdentificationByUser(User user, String year, String representCode, String serialNumber) {
        StringBuilder idstr = new StringBuilder();

        // 参与校验位计算的字符序列
        StringBuilder contentStr = new StringBuilder();

        // 获取单位代码
        contentStr.append(getUniformSocialCreditCode(user));

        contentStr.append(year);

        contentStr.append(representCode);

        contentStr.append(serialNumber);

        // 计算最后的校验位
        String checkDigit = CheckDigits.calculateAlphanumericCheckDigit(contentStr.toString(), false);

        // The fixed prefix is not part of the check-digit input; only contentStr is.
        idstr.append("1.2.156.10.").append(contentStr).append(checkDigit);

        return idstr.toString();
    }


    public static String getUniformSocialCreditCode(User user) {
        // Reads the builtinUnitCode value from the user's context attributes.
        return user.getContextAttrs().getString("builtinUnitCode");
    }
}
