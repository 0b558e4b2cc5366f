/*
 * Checks ControlService.getCode for option lists that come from a SQL statement or from a
 * CustomControlDataSource bean named by the range code, and for a code set given without an id.
 * The items helper builds the metadata item in memory, binds a mock session user to the thread and
 * installs an ExprEvaluate on the current FormContext. It then turns each item into its text, its
 * value and the varClass the service adds. Data-source beans are registered in the running context
 * only for their own test and are removed in finally.
 */
package cn.dalvaro.dreamweb.control.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.dalvaro.dreamweb.control.service.ControlService;
import cn.dalvaro.dreamweb.control.service.CustomControlDataSource;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.util.ExprEvaluate;
import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.p1000.module.metadata.constant.CodeType;
import cn.dalvaro.p1000.module.metadata.context.FormContext;
import cn.dalvaro.p1000.module.metadata.entity.CodeEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import xsf.ContextDictionary;

/** Option lists from a data-source bean and from SQL (G_CODE lists: ControlServiceTest). */
class ControlServiceImplTest {

    @BeforeAll
    static void store() {
        TestContext.get();
        TestDb.exec("CREATE TABLE IF NOT EXISTS XFT_CITY (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(100), PROVINCE VARCHAR(20))");
        TestDb.exec("DELETE FROM XFT_CITY");
        TestDb.exec("INSERT INTO XFT_CITY VALUES ('C1', 'Hangzhou', 'ZJ'), ('C2', 'Ningbo', 'ZJ'), ('C3', 'Suzhou', 'JS')");
    }

    @AfterEach
    void clearRequest() {
        // Unbinds the mock request that items bound to this thread.
        RequestContextHolder.resetRequestAttributes();
    }

    private static List<String> items(String metaKey, CodeType type, String value, String numPerLine) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        User user = new User();
        user.setId("USER1");
        user.setCurrentUnitId("UNIT1");
        request.getSession().setAttribute(WebConstants.LOCAL_CLINET_USER, user);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        ContextDictionary dict = new ContextDictionary();
        dict.put("province", "ZJ");
        // the page's expression context, as XFormPage sets it up: SQL placeholders [key] take its values
        ExprEvaluate expr = new ExprEvaluate();
        expr.putDictionary(dict);
        // getCode reads placeholder values from this FormContext evaluator, so it must be set
        // before the call; the dictionary supplies province ZJ.
        FormContext.getCurrent().setExprEvaluate(expr);
        MetaDataStructEntity meta = new MetaDataStructEntity();
        meta.setMetaKey(metaKey);
        // The range code is built here rather than read from G_MODULE_METADATA, from a type, a
        // value and a null id.
        meta.setRangeCode(new CodeEntity(type, value, null));
        List<String> texts = new ArrayList<>();
        // This overload takes a number per line as its last argument, which sets the column width
        // in varClass.
        for (Map<String, Object> item : TestContext.bean(ControlService.class).getCode(meta, dict, null, numPerLine)) {
            texts.add(item.get("text") + "=" + item.get("value") + " " + item.get("varClass"));
        }
        return texts;
    }

    @Test
    void fromSqlWithThePagesValues() {
        // [province] becomes ZJ, so Suzhou is left out; with 2 per line each item gets
        // layui-col-md6, half of layui's 12-column row.
        assertEquals(List.of("Hangzhou=C1 layui-col-md6", "Ningbo=C2 layui-col-md6"), items("CITY", CodeType.SQL,
                "SELECT NAME AS TEXT, ID AS VALUE FROM XFT_CITY WHERE PROVINCE = '[province]' ORDER BY ID", "2"));
    }

    @Test
    void fromTheDataSourceBeanNamedByTheCode() {
        // registerSingleton needs the concrete DefaultListableBeanFactory behind the context.
        DefaultListableBeanFactory beans = (DefaultListableBeanFactory)
                ((ConfigurableApplicationContext) TestContext.get()).getBeanFactory();
        beans.registerSingleton("cityItems", source("Shanghai", "SH"));
        beans.registerSingleton("docTypeItems", source("Letter", "L"));
        try {
            // without a number per line the width follows the text: 8 characters take 4 columns
            assertEquals(List.of("Shanghai=SH layui-col-md4"), items("CITY", CodeType.ACTION, "cityItems", null));
            // An ACTION code that names no bean gives an empty list, not an error.
            assertEquals(List.of(), items("CITY", CodeType.ACTION, "noSuchBean", null));
            // the document type (B0017) always lists the bean docTypeItems
            assertEquals(List.of("Letter=L layui-col-md3"), items("B0017", CodeType.ACTION, "cityItems", null));
        } finally {
            // Removed in finally so that later tests never find these beans.
            beans.destroySingleton("cityItems");
            beans.destroySingleton("docTypeItems");
        }
    }

    @Test
    void aCodeSetWithoutIdOfAnItemWithoutKeyListsNothing() {
        // An empty meta key with a code set given only by name, and no id, returns no items.
        assertEquals(List.of(), items("", CodeType.CODE, "Kinds", null));
    }

    private static CustomControlDataSource source(String text, String value) {
        // Wrapped in a HashMap because getCode writes varClass into each item, which the immutable
        // map from Map.of would refuse.
        return (meta, context, data) -> List.of(new HashMap<>(Map.of("text", text, "value", value)));
    }
}
