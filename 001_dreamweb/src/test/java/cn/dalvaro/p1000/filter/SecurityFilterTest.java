/*
 * Starts a test web app with one registered user and requests a nested form path that the filter
 * chain answers with 404. It checks the JSON answer to an Ajax request and the HTML error page for
 * a plain request. It also checks that the error is written once to G_ERROR_LOG with the request's
 * address, method, referer and query.
 */
package cn.dalvaro.p1000.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.test.TestWebApp;

import com.alibaba.fastjson.JSONObject;

import java.net.http.HttpResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataTable;

/**
 * An exception thrown in the filter chain (XFormFilter's 404 for a nested form path) handed by
 * SecurityFilter to /ctrl/error/rethrow and answered by CommonExceptionHandler.
 */
class SecurityFilterTest {
    private static TestWebApp app;

    @BeforeAll
    static void start() throws Exception {
        TestDb.clear("G_CONFIG", "G_ERROR_LOG");
        // The user is registered before the app starts so that requests can be made as sf-user.
        TestWebApp.USERS.put("sf-user", TestWebApp.user("sf-user", "u1", 0));
        app = new TestWebApp();
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
    }

    @Test
    void filterExceptionAnsweredByExceptionHandler() throws Exception {
        // The X-Requested-With header marks the request as Ajax, which gets a JSON answer instead
        // of an error page.
        HttpResponse<String> ajax = app.get("/form/a/b.xform?x=1", "sf-user", "X-Requested-With", "XMLHttpRequest",
                "Referer", app.base + "/index.html");
        assertEquals(404, ajax.statusCode());
        JSONObject body = JSONObject.parseObject(ajax.body());
        assertEquals("error", body.getString("type"));
        // The message carries the context path /dreamweb in front of the requested path.
        assertEquals("/dreamweb/form/a/b.xform参数不正确(60000)", body.getString("message"));

        DataTable rows = DBManager.getDataTable("SELECT * FROM G_ERROR_LOG");
        assertEquals(1, rows.getRowCount());
        DataRow row = rows.getRow(0);
        assertTrue(row.getString("REQ_ADDRESS").endsWith("/dreamweb/form/a/b.xform"), row.getString("REQ_ADDRESS"));
        assertEquals("GET", row.getString("REQ_METHOD"));
        assertEquals(app.base + "/index.html", row.getString("REQ_REFER"));
        assertEquals("x=1", row.getString("REQ_PARAM"));

        HttpResponse<String> page = app.get("/form/a/b.xform", "sf-user");
        assertEquals(404, page.statusCode());
        assertTrue(page.body().contains("<h1>404</h1>") && page.body().contains("参数不正确"), page.body());
        // Still one row after the plain page request.
        assertEquals(1, DBManager.getDataTable("SELECT ID FROM G_ERROR_LOG").getRowCount());
    }
}
