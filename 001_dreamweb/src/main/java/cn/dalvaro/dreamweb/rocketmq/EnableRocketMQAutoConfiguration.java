package cn.dalvaro.dreamweb.rocketmq;

import org.apache.rocketmq.spring.autoconfigure.RocketMQAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * Automatic configuration class of RocketMQ, enabled when rocketmq.name-server is set.
 */
@Configuration
@ConditionalOnProperty(prefix = "rocketmq", value = "name-server")
public class EnableRocketMQAutoConfiguration extends RocketMQAutoConfiguration {
}
