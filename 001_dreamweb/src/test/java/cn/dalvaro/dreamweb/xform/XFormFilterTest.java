/*
 * start() builds module FM1 with a desktop form FF1 and a mobile form FF2. Both share a title
 * element bound to column TITLE of table XFT_FILTER, which holds one row D1, and the module also
 * gets an edit opinion for D1 and node field privileges. start() then launches the local HTTP
 * server that receives log entries, starts the webapp, and stores two mobile login tokens in
 * Redis. The tests cover rendering with headers, an unknown form, the login redirect and token
 * login, a ticket naming another user, and the mobile flags taken from node privileges. Encrypted
 * query strings and tickets use RSA with the key RSAUtils provides.
 */
package cn.dalvaro.dreamweb.xform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.test.TestWebApp;
import cn.dalvaro.dreamweb.util.RSAUtils;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;

import standin.StandInServer;

/** GET /form/<formId>.xform through SecurityFilter and XFormFilter in the running webapp. */
class XFormFilterTest {
    private static TestWebApp app;

    @BeforeAll
    static void start() throws Exception {
        // Every table the fixture writes is cleared first, so rows from other test classes do not
        // mix in.
        TestDb.clear("G_CONFIG", "G_MODULE", "G_FORM_TEMPLATE", "G_FORM", "G_FORMELEMENT", "G_MODULE_METADATA",
                "G_MODULE_METADATA_FIELD", "G_FLOW_METADATA", "G_EDIT_OPINIONS", "G_FLOW_FORM", "G_USER_PRIVILEGE", "G_USERINFO");
        TestDb.exec("INSERT INTO G_MODULE (ID, MODULE_NAME, MODULE_TYPE) VALUES ('FM1', 'Letters', '1')");
        TestDb.exec("INSERT INTO G_FORM_TEMPLATE (ID, TEMPLATE_PATH) VALUES ('FT1', 'runtime/xform/xform-master.html')");
        // FORM_TYPE 1 marks the desktop form FF1 and 2 marks the mobile form FF2, which the tests
        // treat differently.
        TestDb.exec("INSERT INTO G_FORM (ID, FORM_NAME, MODULE_ID, TEMPLATE_ID, HTML_PATH, FORM_TYPE) VALUES "
                + "('FF1', 'Letter', 'FM1', 'FT1', 'xform-test/filter-form.html', '1'), "
                + "('FF2', 'Letter (mobile)', 'FM1', 'FT1', 'xform-test/filter-form.html', '2')");
        // Each form has one element with XPATH title bound to metadata B0001.
        TestDb.exec("INSERT INTO G_FORMELEMENT (ID, FORMID, XPATH, TEMPLATE, META_ID) VALUES "
                + "('FE1', 'FF1', 'title', '<xsf:controlTextBox/>', 'B0001'), "
                + "('FE2', 'FF2', 'title', '<xsf:controlTextBox/>', 'B0001')");
        // B0001's value field maps to column TITLE of XFT_FILTER, so pk=D1 renders that row's
        // title.
        TestDb.exec("INSERT INTO G_MODULE_METADATA (ID, MODULE_ID, META_ID, META_NAME, DB_TABLE) VALUES "
                + "('FMD1', 'FM1', 'B0001', 'Title', 'XFT_FILTER')");
        TestDb.exec("INSERT INTO G_MODULE_METADATA_FIELD (ID, FID, FIELD_ID, FIELD_NAME) VALUES ('FMF1', 'FMD1', 'value', 'TITLE')");
        // The table is created if missing and emptied, so D1 is its only row.
        TestDb.exec("CREATE TABLE IF NOT EXISTS XFT_FILTER (ID VARCHAR(64) PRIMARY KEY, TITLE VARCHAR(200))");
        TestDb.exec("DELETE FROM XFT_FILTER");
        TestDb.exec("INSERT INTO XFT_FILTER (ID, TITLE) VALUES ('D1', 'Budget 2024')");
        // The opinion ties D1 to P1 and PN1. Its HANDLE_TIPS shows up as handleTips when pId=P1
        // and pnId=PN1 are passed.
        TestDb.exec("INSERT INTO G_EDIT_OPINIONS (ID, INFO_ID, P_ID, PN_ID, HANDLE_TIPS) VALUES ('EO1', 'D1', 'P1', 'PN1', 'sign by hand')");
        // the node's field privileges (ConfigItemService keeps them in the hash flow-metadata-FM1-FL1)
        TestDb.exec("INSERT INTO G_FLOW_METADATA (ID, MODULE_ID, FLOW_ID, NODE_ID, META_ID, ALLOW_EDIT) VALUES "
                + "('FP1', 'FM1', 'FL1', 'N1', 'opinion', 1), ('FP2', 'FM1', 'FL1', 'N1', 'attachFile', 1)");
        // The user object is registered in USERS under key U1, which the tests pass as the session
        // user.
        User user = new User();
        user.setId("U1");
        user.setUserName("Li Lei");
        user.setLogName("lilei");
        user.setUnitId("UNIT1");
        TestWebApp.USERS.put("U1", user);
        StandInServer.start(StandInServer.DEFAULT_PORT);
        app = new TestWebApp();
        // The cache is cleared after the webapp has started, so cached data from earlier runs does
        // not override the rows above.
        SpringContextUtil.getBean(RedisUtil.class).clearCache();
        // the mobile client's login token (TokenManager) and its user
        TestDb.exec("INSERT INTO G_USERINFO (ID, USER_NAME, LOG_NAME, UNIT_ID, ROWSTATE) VALUES "
                + "('U1', 'Li Lei', 'lilei', 'UNIT1', 1), ('U2', 'Gone', 'gone', 'UNIT1', -1)");
        RedisTemplate<String, Object> redis = SpringContextUtil.getBean("redisTemplate");
        // Each token key holds a JSON with a userId. t2 points at U2, whose ROWSTATE is -1, so
        // only t1 should log in.
        redis.opsForValue().set("token-t1", "{\"userId\":\"U1\"}");
        redis.opsForValue().set("token-t2", "{\"userId\":\"U2\"}");
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
        StandInServer.stop();
    }

    @Test
    void aLoggedInDesktopUserGetsTheFormWithTheSecurityHeaders() throws Exception {
        // pk selects the XFT_FILTER row, and its title fills both the page title and the text box
        // value.
        HttpResponse<String> page = app.get("/form/FF1.xform?pk=D1", "U1");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("<title>Budget 2024</title>"), page.body());
        assertTrue(page.body().contains("value=\"Budget 2024\" class=\"layui-input x-textbox"), page.body());
        assertEquals("1; mode=block", page.headers().firstValue("X-XSS-Protection").orElse(null));
        assertEquals("nosniff", page.headers().firstValue("X-Content-Type-Options").orElse(null));
        assertTrue(page.headers().firstValue("Content-Security-Policy").isPresent());
    }

    @Test
    void anUnknownFormIsAnErrorPage() throws Exception {
        // An unknown form id gives a 500 page whose text names the id.
        HttpResponse<String> page = app.get("/form/NOPE.xform?pk=D1", "U1");
        assertEquals(500, page.statusCode());
        assertTrue(page.body().contains("form not found. formId=NOPE"), page.body());
    }

    @Test
    void withoutASessionUserDesktopGoesToTheLoginAndMobileIsRefused() throws Exception {
        // With no session user, a desktop form redirects to the admin login under /dreamweb.
        HttpResponse<String> desktop = app.get("/form/FF1.xform?pk=D1", null);
        assertEquals(302, desktop.statusCode());
        assertTrue(desktop.headers().firstValue("Location").orElse("").endsWith("/dreamweb/ctrl/adminlogin"));

        // FF2 is a mobile form: without a session its user comes from the token in the encrypted query
        HttpResponse<String> mobile = app.get("/form/FF2.xform?pk=D1", null);
        // Without an encrypted token in the query, the mobile form answers 401 with JSON code
        // 30001.
        assertEquals(401, mobile.statusCode());
        assertEquals("30001", JSONObject.parseObject(mobile.body()).getString("code"));
        // An unknown token also gets 401.
        assertEquals(401, app.get("/form/FF2.xform?" + encrypt("x-auth-token=nope&pk=D1"), null).statusCode());
        // the token of a deleted user
        assertEquals(401, app.get("/form/FF2.xform?" + encrypt("x-auth-token=t2&pk=D1"), null).statusCode());
        // Token t1 resolves to U1, so the page renders with the row's title.
        HttpResponse<String> token = app.get("/form/FF2.xform?" + encrypt("x-auth-token=t1&pk=D1"), null);
        assertEquals(200, token.statusCode(), token.body());
        assertTrue(token.body().contains("value=\"Budget 2024\""), token.body());
    }

    @Test
    void aTicketOfAnotherUserIsRefusedAndLogged() throws Exception {
        // The server's request record is cleared so that the log read below comes from this test.
        StandInServer.clearReceived();
        // The ticket text is a user id, two semicolons, then a display name. A ticket naming the
        // session user itself passes.
        assertEquals(200, app.get("/form/FF1.xform?pk=D1&uTicket=" + ticket("U1;;Li Lei"), "U1").statusCode());

        // The session user is U1 but the ticket names U2, so the request is refused with 403 and
        // logged.
        HttpResponse<String> stolen = app.get("/form/FF1.xform?pk=D1&uTicket=" + ticket("U2;;Han Meimei"), "U1");
        assertEquals(403, stolen.statusCode());
        List<StandInServer.Received> logs = StandInServer.received("/logService/");
        // The last request to /logService/ carries the log as JSON in its data field. Its content
        // names the viewer, the record and the ticket's user, subType is 00030002, and userId is
        // the session user.
        JSONObject log = JSONObject.parseObject(logs.get(logs.size() - 1).form().get("data"));
        assertEquals("Li Lei(lilei)查看-D1; 盗用用户Han Meimei的链接，被拒绝", log.getString("content"));
        assertEquals("00030002", log.getString("subType"));
        assertEquals("U1", log.getString("userId"));
    }

    @Test
    void mobileFlagsComeFromTheNodePrivilegesInRedis() throws Exception {
        // These parameters select node N1 of flow FL1 and the opinion stored for P1 and PN1.
        HttpResponse<String> page = app.get("/form/FF2.xform?pk=D1&moduleId=FM1&flowId=FL1&nodeId=N1"
                + "&todoId=T1&pId=P1&pnId=PN1", "U1");
        assertEquals(200, page.statusCode(), page.body());
        // The mobile form wraps the text box in a different element than the desktop form does.
        assertTrue(page.body().contains("<div class=\"item-input-wrap x-textbox"), page.body());
        // The flags are read from the JSON object the page assigns to window._Q_.
        JSONObject flags = JSONObject.parseObject(firstQ(page.body()));
        // N1 has allow_edit on both attachFile and opinion, so both flags are 1.
        assertEquals(1, flags.getIntValue("uploadAttach"));
        assertEquals(1, flags.getIntValue("allowEditOpinion"));
        assertEquals("sign by hand", flags.getString("handleTips"));

        // a node without privileges: no upload, no opinion
        flags = JSONObject.parseObject(firstQ(app.get("/form/FF2.xform?pk=D1&moduleId=FM1&flowId=FL1&nodeId=N2"
                + "&todoId=T1&pId=P1&pnId=PN1", "U1").body()));
        // N2 has no privilege rows, so both flags are 0.
        assertEquals(0, flags.getIntValue("uploadAttach"));
        assertEquals(0, flags.getIntValue("allowEditOpinion"));
        // what the hash holds for a node decides
        SpringContextUtil.getBean(RedisUtil.class).hset("flow-metadata-FM1-FL1", "N3",
                "[{\"meta_id\":\"opinion\",\"allow_edit\":\"1\"}]");
        flags = JSONObject.parseObject(firstQ(app.get("/form/FF2.xform?pk=D1&moduleId=FM1&flowId=FL1&nodeId=N3"
                + "&todoId=T1&pId=P1&pnId=PN1", "U1").body()));
        // attachFile is missing from N3's entry, so uploadAttach is 0 while allowEditOpinion is 1.
        assertEquals(0, flags.getIntValue("uploadAttach"));
        assertEquals(1, flags.getIntValue("allowEditOpinion"));
    }

    /** A parameter value: encrypted and URL-encoded. */
    private static String ticket(String text) throws Exception {
        // Base64 output can contain plus, slash and equals signs, so a value placed inside a
        // parameter is URL-encoded. Whole encrypted queries are sent without this step.
        return URLEncoder.encode(encrypt(text), StandardCharsets.UTF_8);
    }

    private static String firstQ(String html) {
        // The lazy match stops at the first closing brace followed by ); and </script>, so it
        // returns the object literal assigned to window._Q_.
        Matcher q = Pattern.compile("window\\._Q_ = (\\{.*?\\});</script>").matcher(html);
        assertTrue(q.find(), html);
        return q.group(1);
    }

    /** As the pages encrypt: RSA with the public key that RSAUtils hands out, Base64 (a whole query as is). */
    private static String encrypt(String text) throws Exception {
        // The RSA transformation uses the provider defaults, and a single doFinal call means the
        // text must fit in one RSA block.
        Cipher cipher = Cipher.getInstance("RSA");
        // RSAUtils hands out the public key as Base64 X.509 DER, which is decoded into a key spec
        // here.
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(RSAUtils.getPublicKey()))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
