/*
 * Follows WpsOpenApi's authorisation flow against a local HTTP server: the code URL redirect, the
 * exchange of a code for an access token, reuse of the cached token, and renewal first through the
 * refresh token and then through the stored union id. It ends with a file list and a file link.
 * Setup writes two G_CONFIG rows, the file-store settings shared with WpsYunFileUtilsTest and the
 * open-API settings, adds user w1 in group g1, and flushes Redis. Tokens are kept in Redis under
 * per-user keys, and the test deletes those keys to force each renewal step.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;

import xsf.data.DBManager;
import xsf.data.Sql;

import standin.StandInServer;

class WpsOpenApiTest {

    /**
     * The default client does not follow redirects, so the Location header of the code URL
     * response can be read directly.
     */
    static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // Both rows are deleted before they are inserted so that reruns do not collide on the
        // codes.
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE in ('SYS-ATTACH-0028', 'SYS-ATTACH-0056')");
        TestDb.exec("insert into G_CONFIG (CONFIG_CODE, CONFIG_VALUE) values ('SYS-ATTACH-0028', ?)", WpsYunFileUtilsTest.CONFIG);
        TestDb.exec("insert into G_CONFIG (CONFIG_CODE, CONFIG_VALUE) values ('SYS-ATTACH-0056', ?)",
            "{\"appId\":\"app1\",\"uri\":\"http://127.0.0.1:18080/wps\",\"redirectUri\":\"http://127.0.0.1:8080/cb\"}");
        TestDb.exec("delete from G_USERINFO where ID = 'w1'");
        TestDb.exec("insert into G_USERINFO (ID, USER_NAME, WPS_GROUP_ID) values ('w1', '王五', 'g1')");
        // Flushing the selected Redis database removes codes and tokens left by earlier runs, so
        // the first getAccessToken call must exchange a fresh code.
        TestContext.bean(RedisTemplate.class).getConnectionFactory().getConnection().flushDb();
    }

    @AfterAll
    static void stop() {
        StandInServer.stop();
    }

    @Test
    void codeTokensFileListAndLink() throws Exception {
        File file = File.createTempFile("wps", ".docx");
        Files.write(file.toPath(), "linked".getBytes());
        // The part before the first underscore of the returned name is the file id. The file list
        // below is expected to start with that id.
        String fileId = WpsYunFileUtils.getInstance().upload(file).split("_")[0];
        WpsOpenApi api = TestContext.bean(WpsOpenApi.class);
        RedisUtil redis = TestContext.bean(RedisUtil.class);
        User user = new User();
        user.setId("w1");
        user.setWpsGroupId("g1");

        // the user authorises at the code URL; the callback keeps the code in Redis
        String location = HTTP.send(HttpRequest.newBuilder(URI.create(api.getCodeUrl("w1"))).build(),
            HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").get();
        // The code parameter is pulled from the redirect and stored under CODE_PREFIX plus the
        // user id, where getAccessToken looks for it.
        redis.set(WpsOpenApi.CODE_PREFIX + "w1", location.replaceAll(".*[?&]code=(\\w+).*", "$1"));
        String token = api.getAccessToken(user);
        // After the exchange the code is gone from Redis, so it is used only once.
        assertNull(redis.get(WpsOpenApi.CODE_PREFIX + "w1"));
        String unionId = DBManager.getFieldStringValue(new Sql("select WPS_UNION_ID from G_USERINFO where ID = 'w1'"));
        // The exchange wrote a 32-character union id to the user's G_USERINFO row.
        assertEquals(32, unionId.length());
        // While the token is still in Redis, a second call returns the same value.
        assertEquals(token, api.getAccessToken(user));
        // expired: the refresh token, then the union id, give new tokens
        redis.del("wps_open_access_token:w1");
        String refreshed = api.getAccessToken(user);
        assertNotEquals(token, refreshed);
        // With both tokens and the code gone, the union id set on the user is the only remaining
        // way to obtain a token.
        redis.del("wps_open_access_token:w1", "wps_open_refresh_access_token:w1");
        user.setWpsUnionId(unionId);
        assertNotEquals(refreshed, api.getAccessToken(user));

        // The first entry of files must be the upload above, identified by its id.
        JSONObject list = api.fileList(user, null, 0, 10);
        assertEquals(fileId, list.getJSONArray("files").getJSONObject(0).getString("id"));
        String link = api.fileLink("g1", fileId, user);
        // The link must serve the uploaded bytes.
        assertEquals("linked", HTTP.send(HttpRequest.newBuilder(URI.create(link)).build(), HttpResponse.BodyHandlers.ofString()).body());
    }
}
