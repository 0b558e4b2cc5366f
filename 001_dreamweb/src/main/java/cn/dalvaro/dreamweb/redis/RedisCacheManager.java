/*
 * Caches User objects and other entities in Redis as JSON text through RedisUtil. User keys come
 * from getKey, which puts the unit id first when one is given, while getCacheUser reads the key
 * without a unit. deleteCacheUser queries each user's units to remove both key forms.
 */
package cn.dalvaro.dreamweb.redis;

import cn.dalvaro.dreamweb.persistence.util.SqlUtil;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.userinfo.dao.UserInfoDao;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

import xsf.data.DataRow;
import xsf.data.DataRowCollections;

@Component
public class RedisCacheManager {
	
	@Autowired
	private RedisUtil redisUtil;
	
	@Autowired
	@Lazy
	private UserInfoDao userInfoDao;
	
	public void putCacheUser(User user) {
		if (user != null) {
			putCacheUserByUnit(user, user.getContextUnitId());
		}
	}
	
	public void deleteCacheUser(String... userIds) {
		if (userIds != null && userIds.length > 0) {
			List<String> currentUnitKeys = new ArrayList<String>();
			List<String> redisKey = new ArrayList<String>();
			String ids = SqlUtil.dealCondition(userIds);
			DataRowCollections userUnit = this.userInfoDao.getUnitsByIds(ids);
			for (int i = 0; userUnit != null && i < userUnit.size(); i++) {
				DataRow dr = userUnit.get(i);
				String unitId = dr.getString("UNIT_ID");
				String userId = dr.getString("USER_ID");
				// The query gives one row per user and unit, so a user in two units adds two
				// prefixed keys and the same plain key twice.
				String prefixedKey = getKey(userId, unitId);
 				redisKey.add(prefixedKey);
 				currentUnitKeys.add("userinfo-" + userId);
			}
			// Unit keys are deleted with the same false flag used when they are written, and plain
			// keys with the flagless form that getCacheUser reads.
			this.redisUtil.del(false, redisKey.toArray(new String[redisKey.size()]));
			this.redisUtil.del(currentUnitKeys.toArray(new String[currentUnitKeys.size()]));
		}
	}
	
	/**
	 * A missing key, unreadable JSON or a failed conversion all give null instead of an exception.
	 */
	public User getCacheUser(String userId) {
		User user = null;
		Object obj = this.redisUtil.get("userinfo-" + userId);
		if (obj != null) {
			try {
				JSONObject userJSON = JSON.parseObject(obj.toString());
				if (userJSON != null) {
					user = JSON.toJavaObject(userJSON, User.class);
				}
			} catch (Exception e) {
			}
		}
		return user;
	}
	
	public void putCacheUserByUnit(User user,String unitId) {
		if (user != null) {
			String key = getKey(user.getId(), unitId);
			this.redisUtil.set(false, key, JSON.toJSON(user).toString());
		}
	}
	
	public User getCacheUserByUnit(String userId, String unitId) {
		String key = getKey(userId, unitId);
		String json = (String)this.redisUtil.get(false, key);
		if (json != null)
			return JSONUtil.toJavaObject(json, User.class);
		return null;
	}

	/**
	 * getKey("7", "U1") is "U1-userinfo-7"; a unitId that isNotEmpty rejects gives "userinfo-7".
	 */
	private String getKey(String userId,String unitId) {
		String prefix = "";
		if(StringUtil.isNotEmpty(unitId)) {
			prefix = unitId + "-";
		}
		return prefix + "userinfo-" + userId;
	}
	
	/**
	 * With prefix "dept-", id "3" deletes "dept-3"; with no prefix, the entries are taken as full
	 * keys.
	 */
	public void deleteCacheEntity(String prefix,String... array) {
		if (StringUtil.hasLength(prefix)) {
			List<String> redisKey = new ArrayList<String>();
			for (String key : array) {
				redisKey.add(prefix + key);
			}
			this.redisUtil.del(redisKey.toArray(new String[redisKey.size()]));
		} else {
			this.redisUtil.del(array);
		}
	}

	/**
	 * Key is prefix plus pk with no separator, matching getCacheEntity and deleteCacheEntity.
	 */
	public void putCacheEntity(String prefix, String pk, Object obj) {
		this.redisUtil.set(prefix + pk, JSON.toJSON(obj).toString());
	}
	
	public <T> T getCacheEntity(String prefix, String pk, Class<T> cls) {
		Object obj = this.redisUtil.get(prefix + pk);
		if (obj != null) {
			try {
				JSONObject json = JSON.parseObject(obj.toString());
				if (json == null) {
					return null;
				}
				return JSON.toJavaObject(json, cls);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	/**
	 * The stored value must be a JSON array of cls; a missing key or a parse failure gives null.
	 */
	public <T> List getCacheEntityList(String prefix, String pk, Class<T> cls) {
		Object obj = this.redisUtil.get(prefix + pk);
		if (obj != null) {
			try {
				return JSON.parseArray(obj.toString(), cls);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
