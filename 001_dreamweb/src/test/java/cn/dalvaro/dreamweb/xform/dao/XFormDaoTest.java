/*
 * Seeds forms F1, whose HTML file exists, and F2, whose file does not, with four elements between
 * them. It then reads them through XFormDao.getForm and getFormElements. The tests check the form
 * fields, the fallback text for a missing file, null for an unknown id, and the Redis entries the
 * DAO fills: the g_form hash and the formelem-<id> key. The DAO and RedisUtil are fetched once in
 * the setup and shared by both tests.
 */
package cn.dalvaro.dreamweb.xform.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xsf.ContextDictionary;

class XFormDaoTest {

    private static XFormDao dao;
    private static RedisUtil redis;

    @BeforeAll
    static void storeForms() {
        dao = TestContext.bean(XFormDao.class);
        redis = TestContext.bean(RedisUtil.class);
        TestDb.clear("G_CONFIG", "G_MODULE", "G_FORM_TEMPLATE", "G_FORM", "G_FORMELEMENT");
        redis.clearCache();
        TestDb.exec("INSERT INTO G_MODULE (ID, MODULE_NAME, MODULE_TYPE) VALUES ('M1', 'Letters', '1')");
        TestDb.exec("INSERT INTO G_FORM_TEMPLATE (ID, TEMPLATE_PATH) "
                + "VALUES ('T1', 'runtime/xform/xform-master.html')");
        TestDb.exec("INSERT INTO G_FORM (ID, FORM_NAME, MODULE_ID, TEMPLATE_ID, HTML_PATH) VALUES "
                + "('F1', 'Letter', 'M1', 'T1', 'xform-test/dao-form.html'), "
                + "('F2', 'Lost', 'M1', 'T1', 'xform-test/no-such-form.html')");
        // SHOWORDER 2, 1, 3 differs from id order, so F1's list must come back as title, kind,
        // rows; E4 belongs to F2.
        TestDb.exec("INSERT INTO G_FORMELEMENT (ID, FORMID, XPATH, NAME, TEMPLATE, META_ID, FMETA_ID, SHOWORDER) "
                + "VALUES ('E1', 'F1', 'kind', 'Kind', '<xsf:controlComboBox/>', 'KIND', NULL, 2), "
                + "('E2', 'F1', 'title', 'Title', '<xsf:controlTextBox/>', 'B0001', NULL, 1), "
                + "('E3', 'F1', 'rows', 'Rows', '<xsf:controlTextBox/>', 'B0002', 'SUB1', 3), "
                + "('E4', 'F2', 'other', 'Other', '<xsf:controlTextBox/>', 'B0001', NULL, 1)");
    }

    /**
     * getForm reads the form id from a context dictionary under "formId".
     */
    private static JSONObject form(String formId) {
        ContextDictionary dict = new ContextDictionary();
        dict.put("formId", formId);
        return dao.getForm(dict);
    }

    @Test
    void readsAFormWithItsModuleMasterAndHtml() {
        JSONObject form = form("F1");
        assertEquals("Letter", form.getString("name"));
        assertEquals("M1", form.getString("moduleId"));
        assertEquals("Letters", form.getString("moduleName"));
        assertEquals("runtime/xform/xform-master.html", form.getString("master"));
        assertEquals("<p>Title: {title}</p>", form.getString("template"));
        // the html read from the file is kept in the g_form hash
        assertTrue(String.valueOf(redis.hget("g_form", "F1")).contains("Title: {title}"));

        // F2's HTML_PATH names a file that does not exist, so the template field holds a fixed
        // message instead of HTML.
        assertEquals("表单模板文件不存在，请联系管理员", form("F2").getString("template"));
        // F9 has no G_FORM row.
        assertNull(form("F9"));
        // a form stored after the g_form hash was filled is read on its own
        TestDb.exec("INSERT INTO G_FORM (ID, FORM_NAME, MODULE_ID, HTML_PATH) VALUES "
                + "('F3', 'Later', 'M1', 'xform-test/dao-form.html')");
        // F3 has no TEMPLATE_ID, yet it is still found.
        assertEquals("Later", form("F3").getString("name"));
    }

    @Test
    void listsTheElementsOfAFormInOrder() {
        JSONArray elements = dao.getFormElements("F1");
        // Three, F1's elements only.
        assertEquals(3, elements.size());
        JSONObject first = elements.getJSONObject(0);
        assertEquals("title", first.getString("id"));
        assertEquals("<xsf:controlTextBox/>", first.getString("template"));
        assertEquals("B0001", first.getString("meta_id"));
        assertEquals("kind", elements.getJSONObject(1).getString("id"));
        // The third element is a sub-form cell; fmeta_id names its parent SUB1.
        assertEquals("SUB1", elements.getJSONObject(2).getString("fmeta_id"));
        assertNotNull(redis.get("formelem-F1"));
        // An empty form id gives an empty array, not null.
        assertEquals(0, dao.getFormElements("").size());
    }
}
