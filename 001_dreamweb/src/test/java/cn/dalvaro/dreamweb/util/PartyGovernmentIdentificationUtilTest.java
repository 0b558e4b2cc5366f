/*
 * Builds an identifier from the unit code held in the user's context attributes and three string
 * parts. It checks that the result is a fixed dotted prefix, the unit code, the parts in order and
 * one final check character, and that swapping two neighbouring part characters changes that last
 * character.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class PartyGovernmentIdentificationUtilTest {

    @Test
    void identifierEndsWithTheCheckCharacterOfItsParts() {
        // Only the builtinUnitCode context attribute is set, so that is where the identifier takes
        // its unit code from.
        User user = new User();
        JSONObject attrs = new JSONObject();
        attrs.put("builtinUnitCode", "91350100MA2XYZ1234");
        user.setContextAttrs(attrs);
        // check characters worked out by hand (ISO/IEC 7064 MOD 37,36)
        assertEquals("1.2.156.10.91350100MA2XYZ1234202401000123K",
            PartyGovernmentIdentificationUtil.getIdentificationByUser(user, "2024", "01", "000123"));
        // two neighbouring characters swapped: another check character
        assertEquals("1.2.156.10.91350100MA2XYZ12342024100001233",
            PartyGovernmentIdentificationUtil.getIdentificationByUser(user, "2024", "10", "000123"));
    }
}
