/*
 * Checks the CONST/UUID default value produced by XFormUtil. It must be a 12-digit yyMMddHHmmss
 * stamp followed by 19 letters or digits, the stamp must fall between the times taken just before
 * and just after, and two calls must give different values.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.xform.XFormUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class UUIDGeneratorTest {

    @Test
    void idsLookLikeTheLiteralIdsOfTheCode() {
        SimpleDateFormat stamp = new SimpleDateFormat("yyMMddHHmmss");
        String before = stamp.format(new Date());
        String id = (String) XFormUtil.processControlDefaultValueObject("CONST", "UUID", null);
        String other = (String) XFormUtil.processControlDefaultValueObject("CONST", "UUID", null);
        String after = stamp.format(new Date());
        // e.g. 180505162656YILYYOzw1FnE5OzzNxm: yyMMddHHmmss and 19 letters or digits
        assertTrue(id.matches("\\d{12}[0-9A-Za-z]{19}"), id);
        String time = id.substring(0, 12);
        // Fixed-width digit stamps sort as strings in time order, so compareTo is enough for the
        // range check.
        assertTrue(time.compareTo(before) >= 0 && time.compareTo(after) <= 0, id);
        assertNotEquals(id, other);
    }
}
