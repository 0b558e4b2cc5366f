package cn.dalvaro.dreamweb.rabbit.config;

import cn.dalvaro.dreamweb.rabbit.annotation.ConditionalOnDbConfig;

import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration;
import org.springframework.context.annotation.Configuration;

/**
 * 集成RabbitMQ需要把RabbitAutoConfiguration这个类变成成Spring的Bean，这样在启动的时候就会进去检查环境，获取配置信息，根据实处化各种Bean
 */
@Configuration
@ConditionalOnDbConfig(configKey = "SYS-ES-0002", configValue = "1")
public class EnableRabbitAutoConfiguration extends RabbitAutoConfiguration {
	// 这里相当于是包装了一下RabbitAutoConfiguration类
}
