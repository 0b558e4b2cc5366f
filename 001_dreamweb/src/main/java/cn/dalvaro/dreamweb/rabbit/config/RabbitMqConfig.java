package cn.dalvaro.dreamweb.rabbit.config;

import cn.dalvaro.dreamweb.rabbit.annotation.ConditionalOnDbConfig;

import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 消息队列配置
 *
 */
@Configuration
@ConditionalOnDbConfig(configKey = "SYS-ES-0002", configValue = "1")
public class RabbitMqConfig {
	
	
	@Bean
	public RabbitAdmin rabbitAdmin(org.springframework.amqp.rabbit.connection.ConnectionFactory connectionFactory) {
		RabbitAdmin rabbitAdmin = new RabbitAdmin(connectionFactory);
		// Declaration failures are logged instead of thrown, so a broker-side conflict, such as an
		// existing queue with different arguments, does not stop startup.
		rabbitAdmin.setIgnoreDeclarationExceptions(true);
		return rabbitAdmin;
	}

	/***********************************************
	 * ES消息类型
	 ***********************************************/
	/** 1.定义Queue（参数可定义持久化 autodelete为false 表示在连接断开的时候不会删除队列） */
	@Bean
	public org.springframework.amqp.core.Queue esIndexQueue() {
		// The arguments are durable, exclusive and autoDelete: the queue survives broker restarts,
		// can be shared across connections and stays when consumers leave.
		return new org.springframework.amqp.core.Queue("ES_INDEX", true, false, false);
	}

	/** 2.定义Exchange 消息交换机 参数1，交换器名称 ，durable为TRUE时，交换器元数据会持久保存在rabbitMq服务的【会持久化到磁盘中】，不会清楚，重启也会还原 autoDelete为true时，当已经没有绑定的队列，自动删除*/
	@Bean
	public org.springframework.amqp.core.Exchange esIndexExchange() {
		return new org.springframework.amqp.core.DirectExchange("es_index_exchange",true,false);
	}

	/**3.通过BindingBuilder将队列哦消息和交换机绑定起来 */
	@Bean
	public org.springframework.amqp.core.Binding esIndexBinding() {
		// Inside a @Configuration class, calls to other @Bean methods go through the container, so
		// the same singleton queue and exchange are bound rather than new copies; routing key
		// es_index_key delivers to ES_INDEX.
		return BindingBuilder.bind(esIndexQueue()).to(esIndexExchange()).with("es_index_key").noargs();
	}

	/**4.定义 RabbitTemplate*/
	@Bean
	public org.springframework.amqp.core.AmqpTemplate amqpTemplate(org.springframework.boot.autoconfigure.amqp.RabbitTemplateConfigurer configurer,org.springframework.amqp.rabbit.connection.ConnectionFactory connectionFactory) {
		org.springframework.amqp.rabbit.core.RabbitTemplate rabbitTemplate = new org.springframework.amqp.rabbit.core.RabbitTemplate();
		// configure applies the spring.rabbitmq.template settings and the context's message
		// converter; the exchange is set afterwards so a configured default cannot replace it.
		configurer.configure(rabbitTemplate, connectionFactory);
		// This becomes the default exchange for sends that name none. Four AmqpTemplate beans
		// exist, so an injection point must select one by bean name.
		rabbitTemplate.setExchange("es_index_exchange");
		return rabbitTemplate;
	}

	/***********************************************
	 * 日/访问志消息类型
	 ***********************************************/
	@Bean
	public org.springframework.amqp.core.Queue logQueue(){
		return new org.springframework.amqp.core.Queue("LOG_INDEX",true,false,false);
	}

	@Bean
	public org.springframework.amqp.core.Exchange logExchange(){
		return new org.springframework.amqp.core.DirectExchange("log_index_exchange",true,false);
	}

	@Bean
	public org.springframework.amqp.core.Binding logBinding() {
		// Routing key log_index_key delivers to LOG_INDEX.
		return BindingBuilder.bind(logQueue()).to(logExchange()).with("log_index_key").noargs();
	}

	@Bean
	public org.springframework.amqp.core.AmqpTemplate amqpTemplateLog(org.springframework.boot.autoconfigure.amqp.RabbitTemplateConfigurer configurer,org.springframework.amqp.rabbit.connection.ConnectionFactory connectionFactory) {
		org.springframework.amqp.rabbit.core.RabbitTemplate rabbitTemplate = new org.springframework.amqp.rabbit.core.RabbitTemplate();
		configurer.configure(rabbitTemplate, connectionFactory);
		rabbitTemplate.setExchange("log_index_exchange");
		return rabbitTemplate;
	}
	
	/***********************************************
	 * 提醒消息
	 ***********************************************/
	@Bean
	public org.springframework.amqp.core.Queue remindQueue() {
		// Queues and exchanges have separate namespaces on the broker, so both can be named
		// "remind".
		return new org.springframework.amqp.core.Queue("remind", true, false, false);
	}
	
	@Bean
	public org.springframework.amqp.core.Exchange remindExchange() {
		return new org.springframework.amqp.core.DirectExchange("remind", true, false);
	}
	
	@Bean
	public org.springframework.amqp.core.Binding remindBinding() {
		// Only messages with routing key koms reach the remind queue.
		return BindingBuilder.bind(remindQueue()).to(remindExchange()).with("koms").noargs();
	}
	
	@Bean
	public org.springframework.amqp.core.AmqpTemplate amqpTemplateRemind(
			org.springframework.boot.autoconfigure.amqp.RabbitTemplateConfigurer configurer,
			org.springframework.amqp.rabbit.connection.ConnectionFactory connectionFactory) {
		org.springframework.amqp.rabbit.core.RabbitTemplate rabbitTemplate = new org.springframework.amqp.rabbit.core.RabbitTemplate();
		configurer.configure(rabbitTemplate, connectionFactory);
		rabbitTemplate.setExchange("remind");
		// Set after configure so it is not overwritten; only this template sends payloads as
		// Jackson JSON.
		rabbitTemplate.setMessageConverter(new Jackson2JsonMessageConverter());
		return rabbitTemplate;
	}
	
	/****************************************************************************
	 * 流程消息
	 ****************************************************************************/
	@Bean
	public org.springframework.amqp.core.Queue todoQueue() {
		return new org.springframework.amqp.core.Queue("message.todo",true,false,false);
	}
	
	@Bean
	public org.springframework.amqp.core.Queue changeTodoQueue() {
		return new org.springframework.amqp.core.Queue("message.changeTodo",true,false,false);
	}
	
	@Bean
	public org.springframework.amqp.core.Exchange flowMessageExchange() {
		// One exchange serves two queues, and each binding uses its queue's name as the routing
		// key.
		return new org.springframework.amqp.core.DirectExchange("flow.message",true,false);
	}
	
	@Bean
	public org.springframework.amqp.core.Binding todoBinding() {
		return BindingBuilder.bind(todoQueue()).to(flowMessageExchange()).with("message.todo").noargs();
	}
	
	@Bean
	public org.springframework.amqp.core.Binding changeTodoBinding() {
		return BindingBuilder.bind(changeTodoQueue()).to(flowMessageExchange()).with("message.changeTodo").noargs();
	}
	
	@Bean
	public org.springframework.amqp.core.AmqpTemplate amqpTemplateFlow(org.springframework.boot.autoconfigure.amqp.RabbitTemplateConfigurer configurer,org.springframework.amqp.rabbit.connection.ConnectionFactory connectionFactory) {
		org.springframework.amqp.rabbit.core.RabbitTemplate rabbitTemplate = new org.springframework.amqp.rabbit.core.RabbitTemplate();
		configurer.configure(rabbitTemplate, connectionFactory);
		rabbitTemplate.setExchange("flow.message");
		return rabbitTemplate;
	}

}
