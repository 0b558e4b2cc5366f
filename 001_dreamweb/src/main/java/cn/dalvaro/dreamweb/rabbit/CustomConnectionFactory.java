/*
 * Makes the RabbitMQ connection factory pass any password that StringUtil.hasLength accepts
 * through XX.decode before storing it.
 */
package cn.dalvaro.dreamweb.rabbit;

import cn.dalvaro.dreamweb.util.StringUtil;

import com.rabbitmq.client.ConnectionFactory;

import xsf.crypto.XX;

public class CustomConnectionFactory extends ConnectionFactory {
	
	@Override
	public void setPassword(String password) {
		if (StringUtil.hasLength(password)) {
			password = new XX().decode(password);
		}
		super.setPassword(password);
	}
	
}
