/*
 * Inserts a module, three forms and four lists, then compares the exact tags IncludeHelper returns
 * for each id. A tag appears only where a file named after the id exists among the resources, and
 * a row with a SOURCE_ID uses its source's files. Forms are loaded through XFormDao and wrapped in
 * Form before includeFormResource is called. The last test registers CommonCustomService beans at
 * runtime to fix the order in which the hooks' text follows a form's own tag.
 */
package cn.dalvaro.dreamweb.xform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.dalvaro.dreamweb.common.service.CommonCustomService;
import cn.dalvaro.dreamweb.exception.LicAuthException;
import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

import xsf.ContextDictionary;
import xsf.web.Include.IncludeType;
import xsf.web.ui.pojo.from.Form;

/**
 * Script and style tags of a form's and a list's own files (test resources under META-INF/resources/, as in a jar)
 * and the product hooks.
 */
class IncludeHelperTest {
    /**
     * One request with context path /dreamweb is shared by all tests, and that path starts every
     * expected URL.
     */
    private static final MockHttpServletRequest REQUEST = new MockHttpServletRequest("GET", "/dreamweb/form/IF1.xform");

    @BeforeAll
    static void store() {
        TestContext.get();
        TestDb.clear("G_MODULE", "G_FORM", "G_LIST");
        // The cache is cleared so that lookups read the rows inserted below, not anything cached
        // earlier.
        TestContext.bean(RedisUtil.class).clearCache();
        REQUEST.setContextPath("/dreamweb");
        TestDb.exec("INSERT INTO G_MODULE (ID, MODULE_NAME) VALUES ('IM1', 'Notes')");
        // IF2 has no files of its own and takes its source form's; IF3 has none at all
        TestDb.exec("INSERT INTO G_FORM (ID, FORM_NAME, MODULE_ID, SOURCE_ID, HTML_PATH) VALUES "
                + "('IF1', 'Note', 'IM1', NULL, 'xform-test/page-form.html'), "
                + "('IF2', 'Note copy', 'IM1', 'IF1', 'xform-test/page-form.html'), "
                + "('IF3', 'Plain', 'IM1', NULL, 'xform-test/page-form.html')");
        // IL4 has no files of its own and takes its source list's
        TestDb.exec("INSERT INTO G_LIST (ID, MODULE_ID, PROJECT_ID, SOURCE_ID, PRODUCT_ID) VALUES "
                + "('IL1', 'IM1', 'p1000', NULL, NULL), ('IL2', 'IM1', 'p1000', NULL, NULL), "
                + "('IL3', 'IM1', 'p1000', NULL, 'p1101'), ('IL4', 'IM1', 'p1000', 'IL1', NULL)");
    }

    /**
     * Loads the form row through XFormDao by a ContextDictionary holding formId, and returns the
     * tags that includeFormResource writes for the given type.
     */
    private static String form(String formId, IncludeType type) {
        ContextDictionary dict = new ContextDictionary();
        dict.put("formId", formId);
        Form form = new Form(TestContext.bean(XFormDao.class).getForm(dict));
        return IncludeHelper.includeFormResource(form, formId, REQUEST, type);
    }

    @Test
    void aFormsOwnFilesWhenTheyExist() {
        // The path is context, project p1000, module IM1, then js or css and the form id. Each tag
        // ends with a newline.
        assertEquals("<script type=\"text/javascript\" src=\"/dreamweb/p1000/IM1/js/IF1.js\"></script>\n",
                form("IF1", IncludeType.JavaScript));
        assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"/dreamweb/p1000/IM1/css/IF1.css\"/>\n",
                form("IF1", IncludeType.CSS));
        // IF2 has no file of its own, so the tag names IF1's script.
        assertEquals("<script type=\"text/javascript\" src=\"/dreamweb/p1000/IM1/js/IF1.js\"></script>\n",
                form("IF2", IncludeType.JavaScript));
        // A form without files gives an empty string, not an error.
        assertEquals("", form("IF3", IncludeType.JavaScript));
        assertEquals("", form("IF3", IncludeType.CSS));
    }

    @Test
    void aListsOwnFilesWhenTheyExist() {
        // For lists, one call returns the stylesheet first and then the script.
        assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"/dreamweb/p1000/IM1/css/IL1.css\"/>\n"
                + "<script type=\"text/javascript\" src=\"/dreamweb/p1000/IM1/js/IL1.js\"></script>\n",
                IncludeHelper.includeListJavaScript((HttpServletRequest) REQUEST, "IM1", "IL1", true, null));
        assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"/dreamweb/p1000/IM1/css/IL1.css\"/>\n"
                + "<script type=\"text/javascript\" src=\"/dreamweb/p1000/IM1/js/IL1.js\"></script>\n",
                IncludeHelper.includeListJavaScript((HttpServletRequest) REQUEST, "IM1", "IL4", true, null));
        // IL2 has no files and NONE has no row, and both give an empty string.
        assertEquals("", IncludeHelper.includeListJavaScript((HttpServletRequest) REQUEST, "IM1", "IL2", true, null));
        assertEquals("", IncludeHelper.includeListJavaScript((HttpServletRequest) REQUEST, "IM1", "NONE", true, null));
        // a list of a p11.. product needs it in the licence
        assertThrows(LicAuthException.class,
                () -> IncludeHelper.includeListJavaScript((HttpServletRequest) REQUEST, "IM1", "IL3", true, null));
    }

    @Test
    void theProductsHooksAndThenTheProjectsAddToAFormsScripts() {
        // The running context's bean factory lets the test add and remove singletons.
        DefaultListableBeanFactory beans = (DefaultListableBeanFactory)
                ((ConfigurableApplicationContext) TestContext.get()).getBeanFactory();
        // The product hook is registered under p1100 followed by _commonCustomService, and it is
        // paired with adding p1100 to RUNTIME_PRODUCT_LIST below.
        beans.registerSingleton("p1100_commonCustomService", hook("<script>p1100</script>\n"));
        beans.registerSingleton(CommonCustomService.BEAN_NAME, hook("<script>project</script>\n"));
        SystemConfig.RUNTIME_PRODUCT_LIST.add("p1100");
        // The finally block takes the product and both beans back out, so later tests see the
        // context unchanged.
        try {
            // The form's own tag comes first, then the product hook's text, then that of the bean
            // under CommonCustomService.BEAN_NAME.
            assertEquals("<script type=\"text/javascript\" src=\"/dreamweb/p1000/IM1/js/IF1.js\"></script>\n"
                    + "<script>p1100</script>\n<script>project</script>\n", form("IF1", IncludeType.JavaScript));
            // Even with both hooks registered, IF3's CSS result stays empty.
            assertEquals("", form("IF3", IncludeType.CSS));
        } finally {
            SystemConfig.RUNTIME_PRODUCT_LIST.remove("p1100");
            beans.destroySingleton("p1100_commonCustomService");
            beans.destroySingleton(CommonCustomService.BEAN_NAME);
        }
    }

    /**
     * The hook's only override appends the given text to the tags being built.
     */
    private static CommonCustomService hook(String script) {
        return new CommonCustomService() {
            @Override
            public void customIncludeFormResource(StringBuilder srcLink, Form formEntity, HttpServletRequest request) {
                srcLink.append(script);
            }
        };
    }
}
