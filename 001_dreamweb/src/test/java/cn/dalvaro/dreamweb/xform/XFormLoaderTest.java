/*
 * Seeds one module, its master template, form F1 with two controls, their metadata, a code list
 * and one XFT_LETTER record. It then builds F1 for a user through TestContext.buildForm and checks
 * the rendered HTML. The setup runs once for the class, so both tests read the same rows. The
 * after-each hook drops whatever request attributes a build leaves in RequestContextHolder. Only
 * U1 holds LETTER-OPEN, the privilege the form is bound to, which lets one form cover both the
 * allowed and the refused case.
 */
package cn.dalvaro.dreamweb.xform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.web.context.request.RequestContextHolder;

class XFormLoaderTest {

    @BeforeAll
    static void storeForm() {
        TestContext.get();
        TestDb.clear("G_MODULE", "G_FORM_TEMPLATE", "G_FORM", "G_FORMELEMENT", "G_MODULE_METADATA",
                "G_MODULE_METADATA_FIELD", "G_CODE", "G_USER_PRIVILEGE", "G_CONFIG");
        // The cache is cleared after the tables are emptied, so form data cached by earlier test
        // classes is not served in place of the rows inserted below.
        TestContext.bean(RedisUtil.class).clearCache();
        TestDb.exec("INSERT INTO G_MODULE (ID, MODULE_NAME, MODULE_TYPE) VALUES ('XFT-M', 'Letters', '1')");
        TestDb.exec("INSERT INTO G_FORM_TEMPLATE (ID, TEMPLATE_PATH) VALUES ('T1', 'runtime/xform/xform-master.html')");
        TestDb.exec("INSERT INTO G_FORM (ID, FORM_NAME, MODULE_ID, TEMPLATE_ID, HTML_PATH, BIND_PRIVILEGE) "
                + "VALUES ('F1', 'Letter form', 'XFT-M', 'T1', 'xform-test/loader-form.html', 'LETTER-OPEN')");
        TestDb.exec("INSERT INTO G_FORMELEMENT (ID, FORMID, XPATH, TEMPLATE, META_ID) VALUES "
                + "('E1', 'F1', 'title', '<xsf:controlTextBox/>', 'B0001'), "
                + "('E2', 'F1', 'kind', '<xsf:controlComboBox/>', 'KIND')");
        // The JSON in RANGE_CODE points KIND's choices at code group C0; its id matches the FID of
        // the two G_CODE rows, which become the combo box options.
        TestDb.exec("INSERT INTO G_MODULE_METADATA (ID, MODULE_ID, META_ID, META_NAME, DB_TABLE, RANGE_CODE) VALUES "
                + "('MD1', 'XFT-M', 'B0001', 'Title', 'XFT_LETTER', NULL), "
                + "('MD2', 'XFT-M', 'KIND', 'Kind', 'XFT_LETTER', '{\"type\":\"CODE\",\"value\":\"Kinds\",\"id\":\"C0\"}')");
        // Each metadata item maps its "value" field to a column of XFT_LETTER: B0001 to TITLE and
        // KIND to KIND.
        TestDb.exec("INSERT INTO G_MODULE_METADATA_FIELD (ID, FID, FIELD_ID, FIELD_NAME) VALUES "
                + "('MF1', 'MD1', 'value', 'TITLE'), ('MF2', 'MD2', 'value', 'KIND')");
        TestDb.exec("INSERT INTO G_CODE (ID, FID, CODE_NAME, CODE_VALUE, SHOWORDER) VALUES "
                + "('C1', 'C0', 'Notice', 'N', 1), ('C2', 'C0', 'Report', 'R', 2)");
        TestDb.exec("CREATE TABLE IF NOT EXISTS XFT_LETTER (ID VARCHAR(64) PRIMARY KEY, TITLE VARCHAR(200), KIND VARCHAR(20))");
        // The table survives across runs because of IF NOT EXISTS, so it is emptied to leave D1 as
        // its only record.
        TestDb.exec("DELETE FROM XFT_LETTER");
        // KIND 'R' is why Report is expected selected and Notice is not.
        TestDb.exec("INSERT INTO XFT_LETTER (ID, TITLE, KIND) VALUES ('D1', 'Budget 2024', 'R')");
        TestDb.exec("INSERT INTO G_USER_PRIVILEGE (USER_ID, PRIVILEGE_CODE) VALUES ('U1', 'LETTER-OPEN')");
    }

    @AfterEach
    void clearRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    private static StringBuilder build(String userId) {
        User user = new User();
        user.setId(userId);
        user.setUserName("User " + userId);
        return TestContext.buildForm(user, "F1");
    }

    @Test
    void buildsTheStoredFormWithItsControlsAndValues() {
        String html = build("U1").toString();
        assertTrue(html.contains("value=\"Budget 2024\""), html);
        assertTrue(html.contains("<option value=\"R\" selected=\"selected\">Report</option>"), html);
        assertTrue(html.contains("<option value=\"N\">Notice</option>"), html);
    }

    @Test
    void refusesAUserWithoutTheFormPrivilege() {
        // U2 has no G_USER_PRIVILEGE row, so the build throws before returning HTML, and the
        // exception carries 403.
        GeneralServiceException e = assertThrows(GeneralServiceException.class, () -> build("U2"));
        assertEquals(HttpStatus.FORBIDDEN, e.getHttpStatus());
    }
}
