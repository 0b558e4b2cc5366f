/*
 * Tests ConditionalOnDbConfig: a class is registered only when G_CONFIG holds its configKey with
 * its configValue. The first test finds the RabbitMQ configuration in the shared context while
 * SYS-ES-0002 is 1, then finds it missing from a new context once the value is 0. The second test
 * puts two classes on one key with different values and checks that only the class whose value is
 * stored gets registered.
 */
package cn.dalvaro.dreamweb.rabbit.annotation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.rabbit.config.EnableRabbitAutoConfiguration;
import cn.dalvaro.dreamweb.rabbit.config.RabbitMqConfig;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.WebApplicationContext;

/**
 * @ConditionalOnDbConfig: the RabbitMQ configuration is in the context only when G_CONFIG SYS-ES-0002 is 1
 * (read before the context starts, no broker needed for the definitions).
 */
class OnDbConfigConditionTest {

    @AfterAll
    static void clean() {
        // Emptying G_CONFIG after all tests keeps these rows out of other test classes.
        TestDb.clear("G_CONFIG");
    }

    @Test
    void rabbitConfigurationFollowsDbSetting() {
        TestDb.clear("G_CONFIG");
        TestDb.exec("INSERT INTO G_CONFIG (CONFIG_CODE, CONFIG_VALUE) VALUES (?, ?)", "SYS-ES-0002", "1");
        // The row is written before the shared context is requested, because the condition reads
        // G_CONFIG when the context registers its definitions.
        WebApplicationContext context = TestContext.get();
        assertEquals(1, context.getBeanNamesForType(EnableRabbitAutoConfiguration.class).length);
        assertEquals(1, context.getBeanNamesForType(RabbitMqConfig.class).length);
        assertTrue(context.containsBeanDefinition("rabbitAdmin") && context.containsBeanDefinition("amqpTemplateLog"));

        ((Map<?, ?>) ReflectionTestUtils.getField(OnDbConfigCondition.class, "cache_map")).clear();
        TestDb.exec("UPDATE G_CONFIG SET CONFIG_VALUE = ? WHERE CONFIG_CODE = ?", "0", "SYS-ES-0002");
        // A new context holding only the two configuration classes makes the condition run again,
        // this time against the value 0.
        try (AnnotationConfigApplicationContext off = new AnnotationConfigApplicationContext(
                EnableRabbitAutoConfiguration.class, RabbitMqConfig.class)) {
            assertArrayEquals(new String[0], off.getBeanNamesForType(RabbitMqConfig.class));
            assertArrayEquals(new String[0], off.getBeanNamesForType(EnableRabbitAutoConfiguration.class));
            assertEquals(false, off.containsBeanDefinition("rabbitAdmin"));
        }
    }

    @ConditionalOnDbConfig(configKey = "SYS-TEST-ALT", configValue = "a")
    static class ImplA {
    }

    @ConditionalOnDbConfig(configKey = "SYS-TEST-ALT", configValue = "b")
    static class ImplB {
    }

    /** Alternatives on one key: each compares its own value, so exactly the configured one is registered. */
    @Test
    void alternativesOnOneKeyEachCompareTheirOwnValue() {
        TestDb.clear("G_CONFIG");
        // Only "b" is stored, so ImplA, which expects "a", is left out and ImplB is registered
        // once.
        TestDb.exec("INSERT INTO G_CONFIG (CONFIG_CODE, CONFIG_VALUE) VALUES (?, ?)", "SYS-TEST-ALT", "b");
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ImplA.class, ImplB.class)) {
            assertArrayEquals(new String[0], context.getBeanNamesForType(ImplA.class));
            assertEquals(1, context.getBeanNamesForType(ImplB.class).length);
        }
    }
}
