/*
 * Offers /rediscache/clear, which clears Redis cache entries according to the session user's role:
 * a super admin clears the whole cache, a unit admin clears only their unit's cache, and a missing
 * or other user gets an error message.
 */
package cn.dalvaro.dreamweb.web.controller;

import cn.dalvaro.dreamweb.annotation.Authorization;
import cn.dalvaro.dreamweb.bean.MessageBean;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.web.controller.base.BaseController;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 缓存类
 * 
 */
@RestController
@RequestMapping("/rediscache")
public class RedisCacheController extends BaseController{
	@Autowired
	private RedisUtil redisUtil;
	
	/**
	 * 清除缓存
	 *
	 */
	@RequestMapping("/clear")
	@Authorization
	public MessageBean clear(){
		User user = SuperKit.getSessionUser();
		// The super admin check comes first, so a user who also passes isAdmin clears the whole
		// cache rather than one unit.
		if (user!=null&&SuperKit.isSuperAdmin(user)) {//超级管理员
			redisUtil.clearCache();
		}else if(user!=null&&SuperKit.isAdmin(user)){//单位管理员
			redisUtil.clearUnitCache(user.getUnitId());
		}else{
			// Returns without touching the cache.
			return SuperKit.error("非法操作");
		}
		return SuperKit.success("缓存清除成功");
	}
}
