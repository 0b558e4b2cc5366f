/*
 * Builds stored forms PF1 and PF2 through TestContext.buildForm and checks both kinds of page. The
 * editable page has inputs, the sub-form rows, an empty row template and the button bar. The
 * read-only static page is asked for with the string pair loadXFormBean, staticXForm. The shared
 * fixture holds one purchase record D1 with two item rows under sub-form ITEMS. PF1 uses the
 * standard master and PF2 a test master carrying script tags. The last test registers a
 * CustomXForm singleton for PF1 and removes it afterwards, so the other tests build without its
 * hooks.
 */
package cn.dalvaro.dreamweb.xform;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.module.xform.data.CustomXForm;
import cn.dalvaro.p1000.util.SuperKit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;

import xsf.IContextDictionary;

/** Form pages built by XFormLoader: the page bean "xform" and the static page "staticXForm". */
class XFormPageTest {

    @BeforeAll
    static void storeForm() {
        TestContext.get();
        TestDb.clear("G_CONFIG", "G_MODULE", "G_FORM_TEMPLATE", "G_FORM", "G_FORMELEMENT", "G_MODULE_METADATA",
                "G_MODULE_METADATA_FIELD", "G_CODE", "G_FLOW_METADATA", "G_FLOW_FORM", "G_FLOW_BUTTON", "G_BUTTON");
        // Cleared after the table wipe so cached forms, elements or buttons from earlier classes
        // are not used instead of these rows.
        TestContext.bean(RedisUtil.class).clearCache();
        TestDb.exec("INSERT INTO G_MODULE (ID, MODULE_NAME, MODULE_TYPE) VALUES ('PM1', 'Purchases', '1')");
        // PT2 is a test master whose script files the static page must drop while keeping its
        // inline script and markup.
        TestDb.exec("INSERT INTO G_FORM_TEMPLATE (ID, TEMPLATE_PATH) VALUES ('PT1', 'runtime/xform/xform-master.html'), "
                + "('PT2', 'xform-test/script-master.html')");
        TestDb.exec("INSERT INTO G_FORM (ID, FORM_NAME, MODULE_ID, TEMPLATE_ID, HTML_PATH) "
                + "VALUES ('PF1', 'Purchase', 'PM1', 'PT1', 'xform-test/page-form.html'), "
                + "('PF2', 'Purchase', 'PM1', 'PT2', 'xform-test/page-form.html')");
        // {items} is the sub-form area (its key ITEMS), itemName a cell of each sub-form row
        TestDb.exec("INSERT INTO G_FORMELEMENT (ID, FORMID, XPATH, TEMPLATE, META_ID, FMETA_ID) VALUES "
                + "('PE1', 'PF1', 'title', '<xsf:controlTextBox/>', 'B0001', NULL), "
                + "('PE2', 'PF1', 'kind', '<xsf:controlComboBox/>', 'KIND', NULL), "
                + "('PE3', 'PF1', 'items', NULL, 'ITEMS', NULL), "
                + "('PE4', 'PF1', 'itemName', '<xsf:controlTextBox/>', 'ITEM_NAME', 'ITEMS'), "
                + "('PE5', 'PF2', 'title', '<xsf:controlTextBox/>', 'B0001', NULL)");
        TestDb.exec("INSERT INTO G_MODULE_METADATA (ID, MODULE_ID, META_ID, FMETA_ID, META_NAME, DB_TABLE, RANGE_CODE) VALUES "
                + "('PMD1', 'PM1', 'B0001', NULL, 'Title', 'XFT_PAGE', NULL), "
                + "('PMD2', 'PM1', 'KIND', NULL, 'Kind', 'XFT_PAGE', '{\"type\":\"CODE\",\"value\":\"Kinds\",\"id\":\"PC0\"}'), "
                + "('PMD3', 'PM1', 'ITEM_NAME', 'ITEMS', 'Item', 'XFT_PAGE_ITEM', NULL)");
        TestDb.exec("INSERT INTO G_MODULE_METADATA_FIELD (ID, FID, FIELD_ID, FIELD_NAME) VALUES "
                + "('PMF1', 'PMD1', 'value', 'TITLE'), ('PMF2', 'PMD2', 'value', 'KIND'), ('PMF3', 'PMD3', 'value', 'NAME')");
        // PC0 is the group root (no FID) named by KIND's RANGE_CODE; PC1 and PC2 are its options.
        TestDb.exec("INSERT INTO G_CODE (ID, FID, CODE_NAME, CODE_VALUE, SHOWORDER) VALUES "
                + "('PC0', NULL, 'Kinds', NULL, 0), ('PC1', 'PC0', 'Notice', 'N', 1), ('PC2', 'PC0', 'Report', 'R', 2)");
        TestDb.exec("CREATE TABLE IF NOT EXISTS XFT_PAGE (ID VARCHAR(64) PRIMARY KEY, TITLE VARCHAR(200), KIND VARCHAR(20))");
        // Item rows point to their record through FID, here D1.
        TestDb.exec("CREATE TABLE IF NOT EXISTS XFT_PAGE_ITEM (ID VARCHAR(64) PRIMARY KEY, FID VARCHAR(64), NAME VARCHAR(200))");
        TestDb.exec("DELETE FROM XFT_PAGE");
        TestDb.exec("DELETE FROM XFT_PAGE_ITEM");
        TestDb.exec("INSERT INTO XFT_PAGE (ID, TITLE, KIND) VALUES ('D1', 'Budget 2024', 'R')");
        // Two item rows, so the page must repeat the itemName cell once per row, Pen then Paper.
        TestDb.exec("INSERT INTO XFT_PAGE_ITEM (ID, FID, NAME) VALUES ('I1', 'D1', 'Pen'), ('I2', 'D1', 'Paper')");
    }

    @AfterEach
    void clearRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * Trailing strings are handed to TestContext.buildForm unchanged, in pairs such as
     * "loadXFormBean", "staticXForm".
     */
    private static String build(String... entries) {
        return buildForm("PF1", entries);
    }

    private static String buildForm(String formId, String... entries) {
        User user = new User();
        user.setId("U1");
        user.setUserName("Li Lei");
        return TestContext.buildForm(user, formId, entries).toString();
    }

    @Test
    void theEditablePageHoldsTheControlsAndTheSubFormRows() {
        String html = build();
        // The page's title element carries the record's stored title.
        assertTrue(html.contains("<title>Budget 2024</title>"), html);
        assertTrue(html.contains("<input type=\"text\" name=\"title\" id=\"title\" value=\"Budget 2024\""), html);
        assertTrue(html.contains("<option value=\"R\" selected=\"selected\">Report</option>"), html);
        // The sub-form area is keyed by its metadata id ITEMS, and its header uses the META_NAME
        // "Item".
        assertTrue(html.contains("<div class=\"x-subform\" x-subform=\"ITEMS\">"), html);
        assertTrue(html.contains("<th>Item</th>"), html);
        assertTrue(html.contains("name=\"itemName\" id=\"itemName\" value=\"Pen\""), html);
        assertTrue(html.contains("name=\"itemName\" id=\"itemName\" value=\"Paper\""), html);
        // the empty row that "add" copies
        assertTrue(html.contains("<script id=\"subform-tpl-ITEMS\"  type=\"text/html\"><tr class=\"x-subform-row\">"
                + "<td><control-itemName  control-tag='textbox'><input type=\"text\" name=\"itemName\" id=\"itemName\" value=\"\""), html);
        assertTrue(html.contains("<div class=\"xform-buttons\">"), html);
    }

    @Test
    void theStaticPageIsReadOnlyWithItsWatermarkAndNoScriptsOrButtons() {
        // The watermarkText pair supplies the watermark text; the second build below omits it.
        String html = build("loadXFormBean", "staticXForm", "watermarkText", "Internal use");
        assertTrue(html.contains("<span id=\"title\" class=\"x-textbox-view x-readonly\""), html);
        assertTrue(html.contains(">Budget 2024</span>"), html);
        assertTrue(html.contains("x-value=\"R\"") && html.contains(">Report</span>"), html);
        assertTrue(html.contains(">Pen</span>") && html.contains(">Paper</span>"), html);
        // No input element at all: every control, sub-form cells included, is rendered as a span.
        assertFalse(html.contains("<input"), html);
        assertFalse(html.contains("xform-buttons") || html.contains("formSnapshot.js"), html);
        // The canvas is 180 wide for "Internal use" against 120 for the default text, so the width
        // follows the text.
        assertTrue(html.contains("ctx.fillText(\"Internal use\", 10, 80);") && html.contains("canvas.width = 180;"), html);
        // without a text of its own the watermark is the project's name (the licence's)
        String plain = build("loadXFormBean", "staticXForm");
        assertTrue(plain.contains("ctx.fillText(\"" + SuperKit.getProjectChineseName() + "\", 10, 80);")
                && plain.contains("canvas.width = 120;"), plain);
    }

    @Test
    void theStaticPageDropsTheMastersScriptFilesAndKeepsWhatLiesBetween() {
        // PF2 renders the same page through the PT2 master.
        String html = buildForm("PF2", "loadXFormBean", "staticXForm");
        // The inline script of the master survives while the reference to master.js is removed.
        assertTrue(html.contains("<script type=\"text/javascript\">var inline = 1;</script>"), html);
        assertTrue(html.contains(">Budget 2024</span>") && html.contains("<div class=\"master-end\">"), html);
        assertFalse(html.contains("master.js"), html);
    }

    @Test
    void aCustomXFormBeanOfTheFormRunsAroundTheBuild() {
        // The cast reaches the bean factory so a singleton can be added to the running shared
        // context.
        DefaultListableBeanFactory beans = (DefaultListableBeanFactory)
                ((ConfigurableApplicationContext) TestContext.get()).getBeanFactory();
        // The name "XForm_" plus the form id ties these hooks to PF1.
        beans.registerSingleton("XForm_PF1", new CustomXForm() {
            @Override
            public void beforeInitXForm(XFormPage page, String pk, BusinessDataEntity data, IContextDictionary dict) {
                // Runs before the build renders, so the changed title value, built from pk (the
                // record id D1), is what the text box shows.
                data.getMainRowMetaData().getMetaData("B0001").putDataValue("value", "Budget of " + pk);
            }

            @Override
            public void afterInitXForm(XFormPage page, String pk, BusinessDataEntity data, IContextDictionary dict) {
                // Runs after the build, adding a footer that the page output then contains.
                page.addXFormFooter("<script>custom(" + pk + ")</script>");
            }
        });
        try {
            String html = build();
            assertTrue(html.contains("name=\"title\" id=\"title\" value=\"Budget of D1\""), html);
            assertTrue(html.contains("<script>custom(D1)</script>"), html);
        } finally {
            // Removed in finally because the context is shared; otherwise later builds of PF1
            // would keep running these hooks.
            beans.destroySingleton("XForm_PF1");
        }
    }
}
