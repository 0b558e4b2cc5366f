/*
 * Runs ApplicationContextListener.contextInitialized on the test servlet context and checks what
 * it sets up. The listener is made without calling its constructor, and System.out is captured
 * around the call to catch the startup line. The G_CONFIG rows written first are read back from
 * SystemConfig once the start thread has reached them.
 */
package cn.dalvaro.dreamweb.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.config.DBConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.objenesis.ObjenesisStd;

/**
 * The start listener run behind its constructor's licence check: context params, G_CONFIG settings
 * loaded by the start thread into SystemConfig, and the startup line.
 */
class ApplicationContextListenerTest {

    @Test
    void contextInitializedLoadsSettings() throws Exception {
        TestDb.clear("G_CONFIG");
        // As the checks below read them, 0002 gives ROOT_UNIT_ID, 0025 the VERSION prefix,
        // SEC-0034 ENABLE_VERIFY, 0013 USE_MQ and SEC-0036 CRYPTO_VENDOR_CONFIG.
        String[][] rows = {{"SYS-SYS-0002", "root-unit"}, {"SYS-SYS-0025", "v7-"}, {"SYS-SEC-0034", "1"},
                {"SYS-SYS-0013", "1"}, {"SYS-SEC-0036", "vendor-config"}};
        for (String[] row : rows) {
            TestDb.exec("INSERT INTO G_CONFIG (CONFIG_CODE, CONFIG_VALUE) VALUES (?, ?)", row[0], row[1]);
        }
        MockServletContext servletContext = (MockServletContext) TestContext.get().getServletContext();
        servletContext.addInitParameter("dreamwebRuntime", "mobile");
        // Objenesis allocates the listener without running any constructor.
        ApplicationContextListener listener = new ObjenesisStd().newInstance(ApplicationContextListener.class);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            listener.contextInitialized(new ServletContextEvent(servletContext));
        } finally {
            // Restored in finally so that a failing call still leaves System.out as it was.
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("application started"));
        // Read straight after the call, because the runtime comes from the context parameter and
        // not from the start thread.
        assertEquals("mobile", SystemConfig.SYSTEM_RUNTIME);

        // the start thread sets CRYPTO_VENDOR_CONFIG after the fields checked below
        for (int i = 0; i < 200 && !"vendor-config".equals(SystemConfig.CRYPTO_VENDOR_CONFIG); i++) {
            Thread.sleep(50);
        }
        assertEquals("root-unit", SystemConfig.ROOT_UNIT_ID);
        assertEquals("1", SystemConfig.USE_MQ);
        assertTrue(SystemConfig.ENABLE_VERIFY);
        // The stored prefix v7- followed by ten digits.
        assertTrue(SystemConfig.VERSION.matches("v7-\\d{10}"), SystemConfig.VERSION);
        assertEquals("root-unit", DBConfig.getString("SYS-SYS-0002"));
    }
}
