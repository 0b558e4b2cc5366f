/*
 * Seeds module CM1 with form CF1, five elements bound to metadata A1, B1, C1, D1 and K1, a row in
 * XFT_CONTROL and privileges for flow node N1. It then renders the form for user U1 at that node
 * and inspects each control's HTML. Other tests register a render bean for the form's combobox,
 * build designer attributes for a placed control, and look up field privileges for a sub-form
 * scope. The request context is reset after each test.
 */
package cn.dalvaro.dreamweb.control.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.control.constant.ControlType;
import cn.dalvaro.dreamweb.control.service.CustomControlRender;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.config.DBConfig;
import cn.dalvaro.p1000.control.textbox.TextBox;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPri;
import cn.dalvaro.p1000.module.formdesigner.entity.FormElementControl;
import cn.dalvaro.p1000.module.metadata.entity.ModuleMetaData;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.VelocityContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** Controls of a form page rendered by state (the node's field privileges), by a render bean, and masked; a placed control's designer attributes. */
class BaseControlTest {

    @BeforeAll
    static void storeForm() {
        // TestContext.get() is called before any TestDb use, so the shared context is started
        // first.
        TestContext.get();
        TestDb.clear("G_CONFIG", "G_MODULE", "G_FORM_TEMPLATE", "G_FORM", "G_FORMELEMENT", "G_MODULE_METADATA",
                "G_MODULE_METADATA_FIELD", "G_CODE", "G_FLOW_METADATA", "G_FLOW_FORM");
        // The cache is cleared along with the tables, so values cached by earlier tests stay out
        // of this render.
        TestContext.bean(RedisUtil.class).clearCache();
        // encryption on (SYS-SEC-0034), as the start loads it
        TestDb.exec("INSERT INTO G_CONFIG (CONFIG_CODE, CONFIG_VALUE) VALUES ('SYS-SEC-0034', '1')");
        // Reloading after the insert makes the flag visible to the render without a restart.
        DBConfig.initSystemConfig();
        TestDb.exec("INSERT INTO G_MODULE (ID, MODULE_NAME, MODULE_TYPE) VALUES ('CM1', 'Staff', '1')");
        TestDb.exec("INSERT INTO G_FORM_TEMPLATE (ID, TEMPLATE_PATH) VALUES ('CT1', 'runtime/xform/xform-master.html')");
        TestDb.exec("INSERT INTO G_FORM (ID, FORM_NAME, MODULE_ID, TEMPLATE_ID, HTML_PATH) "
                + "VALUES ('CF1', 'Staff', 'CM1', 'CT1', 'xform-test/control-form.html')");
        TestDb.exec("INSERT INTO G_FORMELEMENT (ID, FORMID, XPATH, TEMPLATE, META_ID) VALUES "
                + "('CE1', 'CF1', 'a', '<xsf:controlTextBox/>', 'A1'), ('CE2', 'CF1', 'b', '<xsf:controlTextBox/>', 'B1'), "
                + "('CE3', 'CF1', 'c', '<xsf:controlTextBox/>', 'C1'), ('CE4', 'CF1', 'd', '<xsf:controlTextBox/>', 'D1'), "
                + "('CE5', 'CF1', 'k', '<xsf:controlComboBox/>', 'K1')");
        // B1 is encrypted with name desensitizing, D1 has read-only mode 2, and K1's range points
        // at the code group CC0 named Kinds.
        TestDb.exec("INSERT INTO G_MODULE_METADATA (ID, MODULE_ID, META_ID, META_NAME, DB_TABLE, IS_ENCRYPTED, "
                + "DESENSITIZE_TYPE, ONLY_READ_MODE, RANGE_CODE) VALUES "
                + "('CMD1', 'CM1', 'A1', 'Name', 'XFT_CONTROL', 0, NULL, NULL, NULL), "
                + "('CMD2', 'CM1', 'B1', 'Holder', 'XFT_CONTROL', 1, 'name', NULL, NULL), "
                + "('CMD3', 'CM1', 'C1', 'Salary', 'XFT_CONTROL', 0, NULL, NULL, NULL), "
                + "('CMD4', 'CM1', 'D1', 'Phone', 'XFT_CONTROL', 0, NULL, '2', NULL), "
                + "('CMD5', 'CM1', 'K1', 'Kind', 'XFT_CONTROL', 0, NULL, NULL, '{\"type\":\"CODE\",\"value\":\"Kinds\",\"id\":\"CC0\"}')");
        TestDb.exec("INSERT INTO G_MODULE_METADATA_FIELD (ID, FID, FIELD_ID, FIELD_NAME) VALUES ('CF1', 'CMD1', 'value', 'A'), "
                + "('CF2', 'CMD2', 'value', 'B'), ('CF3', 'CMD3', 'value', 'C'), ('CF4', 'CMD4', 'value', 'D'), ('CF5', 'CMD5', 'value', 'K')");
        TestDb.exec("INSERT INTO G_CODE (ID, FID, CODE_NAME, CODE_VALUE, SHOWORDER) VALUES "
                + "('CC0', NULL, 'Kinds', NULL, 0), ('CC1', 'CC0', 'Notice', 'N', 1)");
        // Columns A to D and K are the FIELD_NAME values of the five metadata, so each control
        // reads its own column.
        TestDb.exec("CREATE TABLE IF NOT EXISTS XFT_CONTROL (ID VARCHAR(64) PRIMARY KEY, A VARCHAR(50), B VARCHAR(50), "
                + "C VARCHAR(50), D VARCHAR(50), K VARCHAR(50))");
        // Emptied because CREATE TABLE IF NOT EXISTS keeps rows from earlier runs.
        TestDb.exec("DELETE FROM XFT_CONTROL");
        TestDb.exec("INSERT INTO XFT_CONTROL VALUES ('D1', 'Li Lei', 'Zhang Wei', '9000', '13800000000', 'N')");
        // node N1: A editable, B and D read-only (D's read-only mode 2 = disabled), C not shown
        TestDb.exec("INSERT INTO G_FLOW_METADATA (ID, MODULE_ID, FLOW_ID, NODE_ID, META_ID, ALLOW_EDIT, ALLOW_DISPLAY) VALUES "
                + "('CP1', 'CM1', 'FL1', 'N1', 'A1', 1, 1), ('CP2', 'CM1', 'FL1', 'N1', 'B1', -1, 1), "
                + "('CP3', 'CM1', 'FL1', 'N1', 'C1', -1, -1), ('CP4', 'CM1', 'FL1', 'N1', 'D1', -1, 1), "
                + "('CP5', 'CM1', 'FL1', 'N1', 'K1', 1, 1)");
    }

    @AfterEach
    void clearRequest() {
        // Tests that bind a request must not leak it into later tests on the same thread.
        RequestContextHolder.resetRequestAttributes();
    }

    private static String build() {
        User user = new User();
        user.setId("U1");
        // The extra pairs are flowId and nodeId, which select the N1 privileges seeded above.
        return TestContext.buildForm(user, "CF1", "flowId", "FL1", "nodeId", "N1").toString();
    }

    /** The HTML of the control in the placeholder {name}. */
    private static String control(String html, String name) {
        // Lazily matches the shortest span from the opening to the closing control-{name} element,
        // across newlines; the closing tag has a space before '>'.
        Matcher m = Pattern.compile("<control-" + name + " .*?</control-" + name + " >", Pattern.DOTALL).matcher(html);
        assertTrue(m.find(), html);
        return m.group();
    }

    @Test
    void eachStateHasItsTemplateAndReadOnlyEncryptedValuesAreMasked() {
        String html = build();
        // A is editable, so it renders as an input holding its stored value.
        assertTrue(control(html, "a").contains("<input type=\"text\" name=\"a\" id=\"a\" value=\"Li Lei\" "
                + "class=\"layui-input x-textbox x-editable \""), html);
        String b = control(html, "b");
        assertTrue(b.contains("<span id=\"b\" class=\"x-textbox-view x-readonly\""), b);
        // B is read-only and encrypted, so the shown text keeps only its first character and masks
        // the rest, with the crypto and desensitize attributes set.
        assertTrue(b.contains(">Z********</span>") && b.contains("x-crypto=\"true\"")
                && b.contains("x-desensitize-type=\"name\""), b);
        String c = control(html, "c");
        assertTrue(c.contains("class=\"x-textbox-hide x-hidden\" style=\"display:none\""), c);
        // C may not be displayed, so the hidden variant is emitted without the stored salary.
        assertFalse(c.contains("9000"), c);
        // D's read-only mode 2 renders a disabled input that still carries its value.
        assertTrue(control(html, "d").contains("value=\"13800000000\" class=\"layui-input x-textbox x-disabled x-disabled\" "
                + "placeholder=\"\" autocomplete=\"off\"  disabled=\"disabled\""), html);
    }

    @Test
    void aRenderBeanOfTheFormReplacesTheTemplate() {
        List<String> calls = new ArrayList<>();
        DefaultListableBeanFactory beans = (DefaultListableBeanFactory)
                ((ConfigurableApplicationContext) TestContext.get()).getBeanFactory();
        // The bean name combobox_CF1 ties the render hook to the combobox control on form CF1.
        beans.registerSingleton("combobox_CF1", new CustomControlRender() {
            @Override
            public String beforeRender(VelocityContext context, ControlType item, String controlName, JSONObject jsonConfig,
                    String value, String before, MetaDataStructEntity structEntity, FlowMetaPri flowMetaPri, String themes,
                    BaseControl baseControl) {
                // Records the arguments so the test can check the control name, value argument,
                // default template and control type that the renderer passed.
                calls.add(controlName + " " + value + " " + before + " " + item);
                context.put("text", "chosen by the bean");
                // Returning another template name replaces combobox.vm, and the text put into the
                // context is what appears in the span.
                return "combobox-view.vm";
            }
        });
        try {
            String k = control(build(), "k");
            // Exactly one call: control name combobox, value argument K1, default template
            // combobox.vm and type COMPOSITE.
            assertEquals(List.of("combobox K1 combobox.vm COMPOSITE"), calls);
            assertTrue(k.contains("<span id=\"k\" class=\"x-combobox-view x-editable\" x-value=\"N\"") 
                    && k.contains(">chosen by the bean</span>"), k);
        } finally {
            // Destroyed in finally so the render bean cannot affect other tests that render CF1.
            beans.destroySingleton("combobox_CF1");
        }
    }

    @Test
    void aPlacedFieldBoundControlGetsItsConfigAndKey() {
        ModuleMetaData metaData = new ModuleMetaData();
        metaData.setMetaId("A1");
        metaData.setInputHint("Full name");
        FormElementControl placed = new FormElementControl();
        placed.setMetaData(metaData);
        placed.setMetaControl(true);
        // The designer attributes mark the control required and not read-only, with their own
        // placeholder and a nested size.
        placed.getDesignJSON().put("oaAttrs", JSONObject.parseObject("{\"required\":true,\"readonly\":false,"
                + "\"placeholder\":\"Type here\",\"size\":{\"width\":\"200\",\"height\":\"30\"}}"));
        TestContext.bean(TextBox.class).controlDesignerAttrsBuild(placed);
        // The booleans become "1" and "-1", width and height are lifted out of size, and the
        // metadata's input hint replaces the designer placeholder.
        assertEquals(JSONObject.parseObject("{\"required\":\"1\",\"readonly\":\"-1\",\"placeholder\":\"Full name\","
                + "\"width\":\"200\",\"height\":\"30\"}"), placed.getConfig());
        // As a metadata-bound control, its x parameter carries only the metadata key.
        assertEquals(JSONObject.parseObject("{\"key\":\"A1\"}"), placed.getX());
    }

    @Test
    void aSubFormControlWithoutFieldPrivilegesOfTheFormHasNone() {
        // A mock request is bound for this lookup, and @AfterEach removes it again.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        TextBox box = TestContext.bean(TextBox.class);
        box.setScope("ITEMS");
        // With scope ITEMS, the form's A1 privilege is not found, so the result is null.
        assertNull(box.contextFlowMetaPri("A1"));
    }
}
