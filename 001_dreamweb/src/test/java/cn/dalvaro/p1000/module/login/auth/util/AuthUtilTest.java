package cn.dalvaro.p1000.module.login.auth.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.login.auth.manager.TokenManager;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

/** The mobile login by x-auth-token, as XFormFilter.getUserByToken and doFilter call it. */
class AuthUtilTest {

    private static TokenManager tokens;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void storeUsersAndTokens() {
        tokens = TestContext.bean(TokenManager.class);
        TestDb.clear("G_USERINFO", "G_ORGANIZE");
        TestDb.exec("INSERT INTO G_ORGANIZE (ID, ORG_NAME, IS_UNIT, UNIT_CODE) VALUES ('UNIT1', 'Finance', 1, 'FIN')");
        TestDb.exec("INSERT INTO G_USERINFO (ID, USER_NAME, UNIT_ID, USER_TYPE, ROWSTATE) VALUES "
                + "('U1', 'Li Lei', 'UNIT1', 0, 1), ('U2', 'Gone', 'UNIT1', 0, -1)");
        RedisTemplate<String, Object> redis = TestContext.get().getBean("redisTemplate", RedisTemplate.class);
        redis.opsForValue().set("token-t1", "{\"userId\":\"U1\"}");
        redis.opsForValue().set("token-t2", "{\"userId\":\"U2\"}");
    }

    @Test
    void aTokenInRedisGivesItsUser() {
        User user = AuthUtil.getUser(tokens.getToken("t1"));
        assertEquals("U1", user.getId());
        assertEquals("Li Lei", user.getUserName());
        assertEquals("UNIT1", user.getUnitId());
        assertEquals("Finance", user.getContextUnitName());
        assertEquals("t1", tokens.getToken("t1").getToken());
    }

    @Test
    void anUnknownTokenOrADeletedUserIsRefused() throws Exception {
        assertNull(tokens.getToken("nope"));
        assertNull(AuthUtil.getUser(tokens.getToken("nope")));
        assertNull(AuthUtil.getUser(tokens.getToken("t2")));

        MockHttpServletResponse response = new MockHttpServletResponse();
        AuthUtil.authFail(response, "session user not exist");
        assertEquals(401, response.getStatus());
        JSONObject body = JSONObject.parseObject(response.getContentAsString());
        assertEquals("error", body.getString("type"));
        assertEquals("30001", body.getString("code"));
        assertEquals("session user not exist", body.getString("message"));
    }
}
