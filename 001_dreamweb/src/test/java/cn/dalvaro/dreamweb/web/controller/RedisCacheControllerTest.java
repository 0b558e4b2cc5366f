/*
 * Seeds Redis with a fixed key set before every test, calls the clear endpoint as different users
 * through TestWebApp, and checks which keys remain. The super user clears all keys except those
 * with kept prefixes and also evicts the Spring defaultCache. The admin of unit u1 removes only
 * keys starting with u1-. A common user or no user gets a 403 and nothing is deleted.
 */
package cn.dalvaro.dreamweb.web.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.test.TestWebApp;
import cn.dalvaro.dreamweb.util.SpringContextUtil;

import com.alibaba.fastjson.JSONObject;

import java.net.http.HttpResponse;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

import redis.clients.jedis.Jedis;

/**
 * /ctrl/rediscache/clear over HTTP: the @Authorization interceptor, then the super admin and unit admin branches.
 */
class RedisCacheControllerTest {
    private static final String[] KEYS = {"u1-menu", "u1-form-x", "u2-menu", "other", "spring:session:1",
            "token-1", "system-config", "flow-todo-1", "lockfile-1", "u2-online-user"};
    private static TestWebApp app;
    /**
     * This is a separate Redis connection on the default port, used to seed and inspect keys
     * outside the webapp.
     */
    private static final Jedis jedis = new Jedis("127.0.0.1", 6379);

    @BeforeAll
    static void start() throws Exception {
        TestDb.clear("G_CONFIG");
        // USERS is filled before the webapp is built. The second argument is the unit, which is u1
        // for both admin and common.
        TestWebApp.USERS.put("super", TestWebApp.user("super", "u0", 2));
        TestWebApp.USERS.put("admin", TestWebApp.user("admin", "u1", 1));
        TestWebApp.USERS.put("common", TestWebApp.user("common", "u1", 0));
        app = new TestWebApp();
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
        jedis.close();
    }

    @BeforeEach
    void keys() {
        // flushDB empties the whole selected database, so each test starts from exactly KEYS.
        jedis.flushDB();
        for (String key : KEYS) {
            jedis.set(key, "v");
        }
    }

    private static Set<String> keysLeft() {
        Set<String> keys = new TreeSet<>(jedis.keys("*"));
        // Only the seeded online-user key is compared, so any other -online-user entry present
        // does not affect the counts.
        keys.removeIf(k -> k.endsWith("-online-user") && !k.equals("u2-online-user"));
        return keys;
    }

    @Test
    void superAdminClearsAllButKeptPrefixes() throws Exception {
        // An entry is put in the Spring cache so the test can check that the super user's clear
        // evicts it too.
        Cache cache = SpringContextUtil.getBean(CacheManager.class).getCache("defaultCache");
        cache.put("u1-menu", "v");
        HttpResponse<String> res = app.get("/ctrl/rediscache/clear", "super");
        assertEquals(200, res.statusCode(), res.body());
        JSONObject body = JSONObject.parseObject(res.body());
        assertEquals("success", body.getString("type"));
        assertEquals("缓存清除成功", body.getString("message"));
        assertEquals(new TreeSet<>(Set.of("spring:session:1", "token-1", "system-config", "flow-todo-1",
                "lockfile-1", "u2-online-user")), keysLeft());
        assertNull(cache.get("u1-menu"));
    }

    @Test
    void unitAdminClearsOnlyItsUnit() throws Exception {
        HttpResponse<String> res = app.get("/ctrl/rediscache/clear", "admin");
        assertEquals("success", JSONObject.parseObject(res.body()).getString("type"));
        Set<String> left = keysLeft();
        assertTrue(!left.contains("u1-menu") && !left.contains("u1-form-x"), left.toString());
        // Exactly the two u1- keys are removed. The keys of unit u2 stay.
        assertEquals(KEYS.length - 2, left.size(), left.toString());
    }

    @Test
    void commonOrNoUserRefusedWith403() throws Exception {
        // With X-Requested-With set, the refusal comes back as JSON with type error and code
        // 70002. Without it, the refusal is an HTML page with a 403 heading.
        HttpResponse<String> ajax = app.get("/ctrl/rediscache/clear", "common", "X-Requested-With", "XMLHttpRequest");
        assertEquals(403, ajax.statusCode());
        JSONObject body = JSONObject.parseObject(ajax.body());
        assertEquals("error", body.getString("type"));
        assertEquals("70002", body.getString("code"));
        // Passing null sends the request without a logged-in user.
        HttpResponse<String> page = app.get("/ctrl/rediscache/clear", null);
        assertEquals(403, page.statusCode());
        assertTrue(page.body().contains("<h1>403</h1>"), page.body());
        // Neither refused request deleted any key.
        assertEquals(KEYS.length, keysLeft().size());
    }
}
