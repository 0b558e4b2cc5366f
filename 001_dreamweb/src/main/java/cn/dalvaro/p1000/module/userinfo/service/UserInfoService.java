/*
 * Saves a user's WPS union ID and then keeps the other copies in step. The session user is updated
 * when it is the same user, and that user's Redis cache entry is deleted.
 */
package cn.dalvaro.p1000.module.userinfo.service;

import cn.dalvaro.dreamweb.redis.RedisCacheManager;
import cn.dalvaro.p1000.module.userinfo.dao.UserInfoDao;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户服务
 */
@Service
public class UserInfoService {

	@Autowired
	private UserInfoDao userInfoDao;

	@Autowired
	private RedisCacheManager redisCacheManager;

	/**
	 * 保存用户的WPS unionId，并更新会话中的用户、清除用户缓存
	 */
	public void updateWpsUnionId(String userId, String unionId) {
		userInfoDao.updateWpsUnionId(userId, unionId);
		User sessionUser = SuperKit.getSessionUser();
		// The ID check keeps an update for another user from changing the current session's user.
		if (sessionUser != null && userId != null && userId.equals(sessionUser.getId())) {
			sessionUser.setWpsUnionId(unionId);
		}
		redisCacheManager.deleteCacheUser(userId);
	}
}
