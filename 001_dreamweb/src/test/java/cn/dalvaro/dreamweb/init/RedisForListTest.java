package cn.dalvaro.dreamweb.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockServletContext;
import org.springframework.objenesis.ObjenesisStd;
import org.springframework.web.context.WebApplicationContext;

import standin.StandInServer;

class RedisForListTest {

    @AfterAll
    static void stop() {
        // Stops the server and drops the settings that point at it, so no later test calls it.
        StandInServer.stop();
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE like 'SYS-DINGDING-%'");
    }

    @Test
    void agendaPushedToAgendaListReachesDingTalk() throws Exception {
        // Empties the Redis database so that no old AgendaList element is sent.
        TestContext.bean(RedisTemplate.class).getConnectionFactory().getConnection().flushDb();
        // Port 0 takes any free port, which is read back with port().
        StandInServer server = StandInServer.start(0);
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE like 'SYS-DINGDING-%'");
        // Base URL, key and secret; key1 is later seen as appkey on the token request.
        TestDb.exec("insert into G_CONFIG (CONFIG_CODE, CONFIG_VALUE) values ('SYS-DINGDING-0001', ?), "
                + "('SYS-DINGDING-0002', 'key1'), ('SYS-DINGDING-0003', 'secret1')",
                "http://127.0.0.1:" + server.port() + "/dingtalk");

        // the start, behind the licence: the listener made without its constructor
        MockServletContext servletContext = new MockServletContext();
        // Lets the listener find the test application context from this servlet context.
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, TestContext.get());
        new ObjenesisStd().newInstance(ApplicationContextListener.class)
                .contextInitialized(new ServletContextEvent(servletContext));
        RedisForList agendaThread = TestContext.bean(RedisForList.class);
        // Waits up to 100 × 100 ms, 10 seconds, for the thread to start.
        for (int i = 0; i < 100 && !agendaThread.isAlive(); i++) {
            Thread.sleep(100);
        }
        // an empty list: the thread waits and sends nothing
        Thread.sleep(500);
        assertTrue(agendaThread.isAlive());
        assertTrue(StandInServer.received("/dingtalk/").isEmpty());

        JSONObject agenda = new JSONObject();
        agenda.put("id", "a1");
        agenda.put("userId", "user1");
        agenda.put("bt", "Weekly meeting");
        agenda.put("kssj", "2024-05-06 09:00");
        agenda.put("jssj", "2024-05-06 10:00");
        // Appended at the tail of the list the thread reads.
        TestContext.bean(RedisUtil.class).rpush("AgendaList", agenda.toJSONString());

        List<StandInServer.Received> created = StandInServer.received("/dingtalk/calendar/create");
        for (int i = 0; i < 100 && created.isEmpty(); i++) {
            Thread.sleep(100);
            created = StandInServer.received("/dingtalk/calendar/create");
        }
        assertEquals(1, created.size());
        // The agenda's bt, userId and id are sent as summary, userId and bizId.
        Map<String, String> form = created.get(0).form();
        assertEquals("Weekly meeting", form.get("summary"));
        assertEquals("user1", form.get("userId"));
        assertEquals("a1", form.get("bizId"));
        assertEquals("key1", StandInServer.received("/dingtalk/gettoken").get(0).queryParams().get("appkey"));

        // an element that is no agenda is skipped; the thread goes on with the next one
        TestContext.bean(RedisUtil.class).rpush("AgendaList", "not an agenda");
        agenda.put("bt", "Review");
        TestContext.bean(RedisUtil.class).rpush("AgendaList", agenda.toJSONString());
        for (int i = 0; i < 100 && created.size() < 2; i++) {
            Thread.sleep(100);
            created = StandInServer.received("/dingtalk/calendar/create");
        }
        // Exactly two create requests, so the bad element sent nothing.
        assertEquals(2, created.size());
        assertEquals("Review", created.get(1).form().get("summary"));
        // The bad element did not stop the thread.
        assertTrue(agendaThread.isAlive());
    }
}
