/*
 * Seeds a module, forms, flow buttons, global buttons, a template and a related-file row. It then
 * checks XFormDao's button list for a flow node and the module, template, default form and
 * related-file lookups. Buttons are read through loadFormButtons with a context dictionary holding
 * module, flow, node, form, unit and module type. The names in the result show both which buttons
 * are present and the order they come in. One test switches on the per-unit setting in G_CONFIG
 * and switches it off again in finally, because the setup runs once and the other tests expect it
 * absent.
 */
package cn.dalvaro.dreamweb.xform.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.p1000.config.DBConfig;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xsf.ContextDictionary;
import xsf.data.DataTable;

/** Buttons, modules, templates and the default form (forms and elements: XFormDaoTest). */
class XFormDaoImplTest {
    private static XFormDao dao;

    @BeforeAll
    static void store() {
        dao = TestContext.bean(XFormDao.class);
        TestDb.clear("G_CONFIG", "G_MODULE", "G_FORM", "G_FLOW_BUTTON", "G_BUTTON", "G_TEMPLATE", "G_MODULE_FILERELA");
        TestContext.bean(RedisUtil.class).clearCache();
        TestDb.exec("INSERT INTO G_MODULE (ID, MODULE_NAME, MODULE_TYPE, PROJECT_ID) VALUES ('BM1', 'Contracts', '1', 'p1000')");
        // BF0 is deleted (ROWSTATE -1) and BF3 is not a default form, so BF1 is the first live
        // default form by SHOWORDER; only BF1 has IS_DEFAULT_BUTTON '1'.
        TestDb.exec("INSERT INTO G_FORM (ID, FORM_NAME, MODULE_ID, IS_DEFAULT, SHOWORDER, IS_DEFAULT_BUTTON, ROWSTATE) VALUES "
                + "('BF0', 'Deleted', 'BM1', 1, 0, NULL, -1), ('BF1', 'Contract', 'BM1', 1, 1, '1', 1), "
                + "('BF2', 'Other', 'BM1', 1, 2, NULL, 1), ('BF3', 'Not default', 'BM1', 0, 0, NULL, 1)");
        // node N1 of flow FL1 has two buttons, one of them a default button (B-PRINT)
        TestDb.exec("INSERT INTO G_FLOW_BUTTON (ID, MODULE_ID, FLOW_ID, NODE_ID, BUTTON_ID, BUTTON_NAME, SHOWORDER) VALUES "
                + "('FB1', 'BM1', 'FL1', 'N1', 'B-SEND', 'Send', 10), ('FB2', 'BM1', 'FL1', 'N1', 'B-PRINT', 'Print', 30), "
                + "('FB3', 'BM1', 'FL1', 'N2', 'B-SEND', 'Send on', 10)");
        // node N3 has a button of each unit
        TestDb.exec("INSERT INTO G_FLOW_BUTTON (ID, MODULE_ID, FLOW_ID, NODE_ID, BUTTON_ID, BUTTON_NAME, SHOWORDER, CREATE_UNITID) "
                + "VALUES ('FB4', 'BM1', 'FL1', 'N3', 'B-SEND', 'Sign', 10, 'UNIT1'), "
                + "('FB5', 'BM1', 'FL1', 'N3', 'B-SEND', 'Stamp', 10, 'UNIT2')");
        // Save (position 1) and Close (position 2) are the positioned defaults; Print and Note are
        // defaults without a position; Send is not a default.
        TestDb.exec("INSERT INTO G_BUTTON (ID, BUTTON_NAME, IS_DEFAULT, DEFAULT_POSITION, MODULE_TYPE, SHOWORDER) VALUES "
                + "('B-SEND', 'Send', 0, NULL, 1, 0), ('B-PRINT', 'Print', 1, NULL, 1, 5), ('B-SAVE', 'Save', 1, 1, 1, 1), "
                + "('B-CLOSE', 'Close', 1, 2, 1, 2), ('B-NOTE', 'Note', 1, NULL, 1, 20)");
        TestDb.exec("INSERT INTO G_TEMPLATE (ID, TEMPLATE_CONTENT) VALUES ('TP1', '<div>{xform-content}</div>')");
        TestDb.exec("INSERT INTO G_MODULE_FILERELA (MODULE_ID, ISAUTOUNION, MODULE_LIST) VALUES ('BM1', '1', 'BM2,BM3')");
    }

    private static List<String> buttons(String nodeId, String formId) {
        return buttons(nodeId, formId, null);
    }

    /**
     * unitId may be null, as in the two-argument overload.
     */
    private static List<String> buttons(String nodeId, String formId, String unitId) {
        ContextDictionary dict = new ContextDictionary();
        dict.put("unitId", unitId);
        dict.put("formId", formId);
        dict.put("moduleId", "BM1");
        dict.put("flowId", "FL1");
        dict.put("nodeId", nodeId);
        dict.put("moduleType", "1");
        JSONArray buttons = dao.loadFormButtons(dict);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < buttons.size(); i++) {
            names.add(buttons.getJSONObject(i).getString("name"));
        }
        return names;
    }

    @Test
    void theNodesButtonsWithTheDefaultButtonsOfTheForm() {
        // head, then the node's and the other default buttons by order, then tail; Print is the node's already
        assertEquals(List.of("Save", "Send", "Note", "Print", "Close"), buttons("N1", "BF1"));
        // a form without default buttons: the node's only
        assertEquals(List.of("Send on"), buttons("N2", "BF2"));
        // the node's buttons are kept in the hash flow-button-<module>-<flow>
        TestDb.exec("UPDATE G_FLOW_BUTTON SET BUTTON_NAME = 'Send now' WHERE ID = 'FB3'");
        // Still "Send on" although the row was renamed, because an earlier call already cached the
        // buttons.
        assertEquals(List.of("Send on"), buttons("N2", "BF2"));
    }

    @Test
    void eachUnitGetsTheButtonsOfItsOwnUnit() {
        // logical system divide (SYS-SAAS-0001 m): a business module's buttons are those of the unit
        TestDb.exec("INSERT INTO G_CONFIG (CONFIG_CODE, CONFIG_VALUE) VALUES ('SYS-SAAS-0001', 'm')");
        // Reloads the system settings so the new G_CONFIG row takes effect; the finally block
        // deletes it and reloads again.
        DBConfig.initSystemConfig();
        try {
            // FB4 and FB5 sit on the same node; each unit gets only the row whose CREATE_UNITID
            // matches.
            assertEquals(List.of("Sign"), buttons("N3", "BF2", "UNIT1"));
            assertEquals(List.of("Stamp"), buttons("N3", "BF2", "UNIT2"));
        } finally {
            TestDb.exec("DELETE FROM G_CONFIG WHERE CONFIG_CODE = 'SYS-SAAS-0001'");
            DBConfig.initSystemConfig();
        }
    }

    @Test
    void theModuleTemplateDefaultFormAndRelatedFileSettings() {
        assertEquals("Contracts", dao.getModule("BM1").getString("moduleName"));
        assertEquals("p1000", dao.getModule("BM1").getString("projectId"));
        assertNull(dao.getModule("BM9"));
        assertEquals("<div>{xform-content}</div>", dao.getTemplate("TP1").getString("templateContent"));
        assertNull(dao.getTemplate("TP9"));
        // BF1 by the filtering of ROWSTATE and IS_DEFAULT described at the G_FORM insert.
        assertEquals("BF1", dao.getDefaultXFormIdByModuleId("BM1"));
        assertEquals("1", dao.getFormDefaultButtonByformId("BF1"));
        // MODULE_LIST comes back as the stored comma-separated string, not split.
        DataTable rela = dao.getModuleFileRela("BM1");
        assertEquals(1, rela.getRowCount());
        assertEquals("BM2,BM3", rela.getRow(0).getString("MODULE_LIST"));
    }
}
