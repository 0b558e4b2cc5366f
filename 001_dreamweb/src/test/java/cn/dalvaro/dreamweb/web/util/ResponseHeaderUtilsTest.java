/*
 * Requests a form page as a logged-in user and checks three response headers and which Referer
 * values pass. The allowed referers come from the G_CONFIG row SYS-SEC-0015, with one entry per
 * line. A listed host passes regardless of letter case, a port must match as listed, and the app's
 * own base URL passes without being listed. An unlisted referer on an AJAX request is refused with
 * a JSON code.
 */
package cn.dalvaro.dreamweb.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.test.TestWebApp;

import com.alibaba.fastjson.JSONObject;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The security headers and the Referer check that XFormFilter applies to form pages, over HTTP.
 */
class ResponseHeaderUtilsTest {
    private static TestWebApp app;

    @BeforeAll
    static void start() throws Exception {
        TestDb.clear("G_CONFIG");
        // CRLF lines with a blank line between the entries
        TestDb.exec("INSERT INTO G_CONFIG (CONFIG_CODE, CONFIG_VALUE) VALUES (?, ?)", "SYS-SEC-0015",
                "http://trusted.example\r\n\r\nhttp://portal.example:8443");
        TestWebApp.USERS.put("rh-user", TestWebApp.user("rh-user", "u1", 0));
        app = new TestWebApp();
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
    }

    @Test
    void headersAndRefererWhitelist() throws Exception {
        HttpResponse<String> res = app.get("/form/abc.xform", "rh-user");
        // A request with no Referer header is not refused. Only 403 is checked because abc.xform
        // itself has no row here.
        assertNotEquals(403, res.statusCode());
        assertEquals("1; mode=block", res.headers().firstValue("X-XSS-Protection").orElse(null));
        assertEquals("nosniff", res.headers().firstValue("X-Content-Type-Options").orElse(null));
        assertTrue(res.headers().firstValue("Content-Security-Policy").orElse("").startsWith("default-src *"));

        // The first entry differs from the configured host only in case, the second carries the
        // configured port, and the third is the app's own base.
        for (String allowed : new String[] {"http://TRUSTED.example/a.html", "http://portal.example:8443/x",
                app.base + "/index.html"}) {
            assertNotEquals(403, app.get("/form/abc.xform", "rh-user", "Referer", allowed).statusCode(), allowed);
        }

        // X-Requested-With makes the refusal come back as JSON, and its code 70003 is checked.
        HttpResponse<String> refused = app.get("/form/abc.xform", "rh-user", "Referer", "http://evil.example/page",
                "X-Requested-With", "XMLHttpRequest");
        assertEquals(403, refused.statusCode());
        assertEquals("70003", JSONObject.parseObject(refused.body()).getString("code"));
    }
}
