/*
 * Resolves a login token to its TokenModel by parsing the JSON stored under that token's Redis
 * key. An empty token or a missing key gives null.
 */
package cn.dalvaro.p1000.module.login.auth.manager;

import cn.dalvaro.dreamweb.redis.constant.RedisConstant;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.login.auth.model.TokenModel;

import com.alibaba.fastjson.JSON;

import javax.annotation.Resource;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 登录令牌管理：令牌保存在Redis键 token-令牌值 中（值为TokenModel的JSON，过期即失效）
 */
@Component
public class TokenManager {

	@Resource
	private RedisTemplate<String, Object> redisTemplate;

	/**
	 * 查找令牌，不存在或已过期时为null
	 */
	public TokenModel getToken(String token) {
		if (StringUtil.isEmpty(token)) {
			return null;
		}
		// 直接读Redis，不经过本地缓存，令牌过期后立即失效
		Object value = redisTemplate.opsForValue().get(RedisConstant.TOKEN_PREFIX + RedisConstant.SEPARATOR + token);
		if (value == null) {
			return null;
		}
		TokenModel model = JSON.parseObject(value.toString(), TokenModel.class);
		// When the stored JSON has no token field, the token used for the lookup is written into
		// the model.
		if (model != null && StringUtil.isEmpty(model.getToken())) {
			model.setToken(token);
		}
		return model;
	}
}
