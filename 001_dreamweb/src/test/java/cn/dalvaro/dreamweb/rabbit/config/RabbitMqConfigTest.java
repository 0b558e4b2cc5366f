/*
 * Sends one message through each AmqpTemplate bean of the RabbitMQ configuration and reads it back
 * from the queue its routing key should reach. SYS-ES-0002 is set to 1 before the context is
 * requested, since that configuration is conditional on this row; the row is removed again after
 * all tests.
 */
package cn.dalvaro.dreamweb.rabbit.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.context.ApplicationContext;

/** Needs RabbitMQ on 127.0.0.1:5672 (guest/guest), as test.sh starts it. */
class RabbitMqConfigTest {

    @AfterAll
    static void off() {
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE = 'SYS-ES-0002'");
    }

    @Test
    void eachTemplateReachesItsQueue() {
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE = 'SYS-ES-0002'");
        TestDb.exec("insert into G_CONFIG (CONFIG_CODE, CONFIG_VALUE) values ('SYS-ES-0002', '1')");
        ApplicationContext context = TestContext.get();
        RabbitAdmin admin = context.getBean("rabbitAdmin", RabbitAdmin.class);
        // Each row gives the template bean, the routing key and the queue; amqpTemplateFlow
        // appears twice, once for each of its two routing keys.
        String[][] sends = {{"amqpTemplate", "es_index_key", "ES_INDEX"}, {"amqpTemplateLog", "log_index_key", "LOG_INDEX"},
            {"amqpTemplateRemind", "koms", "remind"}, {"amqpTemplateFlow", "message.todo", "message.todo"},
            {"amqpTemplateFlow", "message.changeTodo", "message.changeTodo"}};
        for (String[] s : sends) {
            // Purging every queue first makes sure each receive returns this test's message and
            // not one left from an earlier run.
            admin.purgeQueue(s[2], false);
        }
        for (String[] s : sends) {
            AmqpTemplate template = context.getBean(s[0], AmqpTemplate.class);
            // The remind template is given a map, and every other template a string such as "to
            // ES_INDEX".
            Object message = s[0].equals("amqpTemplateRemind") ? Collections.singletonMap("to", "u1") : "to " + s[2];
            template.convertAndSend(s[1], message);
            // receiveAndConvert waits up to 5000 ms; on failure the message names the template and
            // the queue.
            assertEquals(message, template.receiveAndConvert(s[2], 5000), s[0] + " -> " + s[2]);
        }
    }
}
