/*
 * Stores metadata for module M1 and a document D1 with its sub-rows, then loads the document once
 * through MetaDataService from the shared TestContext. Tests check JSUtil.condition on [..]
 * placeholders against that document and dictionary. They also check JSUtil.calculate and the form
 * of condition that reads a JSON row. The document and dictionary are static, filled in @BeforeAll
 * and shared by every test.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.service.MetaDataService;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xsf.ContextDictionary;

/** A button's show condition over a stored document, as ButtonServiceImpl evaluates it. */
class JSUtilTest {

    private static BusinessDataEntity document;
    private static ContextDictionary dict;

    @BeforeAll
    static void loadDocument() {
        // Starts the Spring context before any table is touched; the document is later loaded
        // through a bean from it.
        TestContext.get();
        TestDb.clear("G_MODULE_METADATA", "G_MODULE_METADATA_FIELD", "G_EDIT_OPINIONS");
        // B0001 and AMOUNT are main fields stored in XJS_LETTER (no FMETA_ID); PRICE belongs to
        // sub-area SUB1, stored in XJS_ITEM.
        TestDb.exec("INSERT INTO G_MODULE_METADATA (ID, MODULE_ID, META_ID, FMETA_ID, META_NAME, DB_TABLE) VALUES "
                + "('MD1', 'M1', 'B0001', NULL, 'Title', 'XJS_LETTER'), "
                + "('MD2', 'M1', 'AMOUNT', NULL, 'Amount', 'XJS_LETTER'), "
                + "('MD3', 'M1', 'PRICE', 'SUB1', 'Price', 'XJS_ITEM')");
        // Each field's "value" maps to a column: TITLE, AMOUNT and PRICE.
        TestDb.exec("INSERT INTO G_MODULE_METADATA_FIELD (ID, FID, FIELD_ID, FIELD_NAME, FIELD_TYPE) VALUES "
                + "('MF1', 'MD1', 'value', 'TITLE', 1), ('MF2', 'MD2', 'value', 'AMOUNT', 2), "
                + "('MF3', 'MD3', 'value', 'PRICE', 2)");
        // Created when missing and then cleared, so repeated runs start from the same rows.
        TestDb.exec("CREATE TABLE IF NOT EXISTS XJS_LETTER "
                + "(ID VARCHAR(64) PRIMARY KEY, TITLE VARCHAR(200), AMOUNT INT)");
        TestDb.exec("CREATE TABLE IF NOT EXISTS XJS_ITEM (ID VARCHAR(64) PRIMARY KEY, FID VARCHAR(64), PRICE INT)");
        TestDb.clear("XJS_LETTER", "XJS_ITEM");
        TestDb.exec("INSERT INTO XJS_LETTER (ID, TITLE, AMOUNT) VALUES ('D1', 'Budget', 300)");
        // I2 has a null PRICE, so the joined sub-row values below show empty ones dropped.
        TestDb.exec("INSERT INTO XJS_ITEM (ID, FID, PRICE) VALUES "
                + "('I1', 'D1', 5), ('I2', 'D1', NULL), ('I3', 'D1', 7)");
        dict = new ContextDictionary();
        dict.put("moduleId", "M1");
        // pk selects the letter row D1 and its items by FID; limit feeds the [limit] placeholder.
        dict.put("pk", "D1");
        dict.put("limit", "500");
        document = TestContext.bean(MetaDataService.class).loadBusinessDatas(dict);
    }

    @Test
    void aConditionReadsTheDocumentsValues() {
        // [B0001] is quoted to compare as text ('Budget'); AMOUNT 300 > 100 holds.
        assertTrue(JSUtil.condition("'[B0001]' == 'Budget' && [AMOUNT] > 100", document, dict));
        // [limit] comes from the dictionary: 300 > 500 is false.
        assertFalse(JSUtil.condition("[AMOUNT] > [limit]", document, dict));
        // area.metaId.field joins the non-empty values of the sub-form rows
        assertTrue(JSUtil.condition("'[SUB1.PRICE.value]' == '5,7'", document, dict));
    }

    @Test
    void noConditionShowsAndABrokenOneHides() {
        // An empty condition counts as true, and one that fails to parse counts as false.
        assertTrue(JSUtil.condition("", document, dict));
        assertFalse(JSUtil.condition("[AMOUNT] >", document, dict));
    }

    @Test
    void calculatesAndJudgesARow() {
        // 2 * (3 + 4) = 14 comes back as some Number; an unbalanced "(" gives null.
        assertEquals(14, ((Number) JSUtil.calculate("2*(3+4)")).intValue());
        assertNull(JSUtil.calculate("("));
        JSONObject row = JSONObject.parseObject("{\"STATUS\":\"2\"}");
        // The stored string "2" compares equal to the number 2.
        assertTrue(JSUtil.condition("[STATUS] == 2", row));
        // a column the row lacks stands as -9999999999; a result that is no boolean shows
        assertTrue(JSUtil.condition("[MISSING] < 0", row));
        assertTrue(JSUtil.condition("1 + 1", row));
    }
}
