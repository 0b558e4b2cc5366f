/*
 * Decides whether a logged-in user still holds the current HTTP session. It compares the session
 * ID with the one registered for that user in a per-unit Redis hash. The hash key is built from
 * the user's unit, or from the root unit when the user has none.
 */
package cn.dalvaro.p1000.module.online.service;

import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 在线用户：登录时在Redis哈希 单位ID-online-user 中登记 用户ID -> 会话ID
 */
@Service
public class UserOnlineService {

	@Resource
	private RedisTemplate<String, Object> redisTemplate;

	/**
	 * 用户在本会话中是否仍在线（未过期、未被踢出或在别处登录）
	 */
	public boolean checkUserOnline(User user, HttpServletRequest request) {
		// Passing false means no session is created, so a request without one counts as offline.
		HttpSession session = request.getSession(false);
		if (user == null || session == null) {
			return false;
		}
		// 直接读Redis，不经过本地缓存，踢出后立即生效
		Object sessionId = redisTemplate.opsForHash().get(getKey(user), user.getId());
		return sessionId != null && session.getId().equals(sessionId.toString());
	}

	private String getKey(User user) {
		String unitId = StringUtil.isNotEmpty(user.getUnitId()) ? user.getUnitId() : SuperKit.getRootUnitId();
		return unitId + "-online-user";
	}
}
