/*
 * Makes the Spring Data Jedis connection factory pass any password that StringUtil.hasLength
 * accepts through XX.decode before storing it.
 */
package cn.dalvaro.dreamweb.redis;

import cn.dalvaro.dreamweb.util.StringUtil;

import xsf.crypto.XX;

public class JedisConnectionFactory extends org.springframework.data.redis.connection.jedis.JedisConnectionFactory {
	
	@Override
	public void setPassword(String password) {
		if (StringUtil.hasLength(password)) {
			password = new XX().decode(password);
		}
		super.setPassword(password);
	}
}
