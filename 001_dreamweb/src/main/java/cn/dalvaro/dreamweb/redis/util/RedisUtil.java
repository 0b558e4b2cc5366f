/*
 * A utility bean over Spring's RedisTemplate that serves string, hash, set, sorted-set and list
 * operations, lock scripts, and database-backed loaders that store table rows in Redis as JSON
 * text. Most methods take a prefix flag, default true, that passes the key through
 * StringUtil.getUnitRedisKey before use. Plain-value and hash reads and writes are routed through
 * the injected proxy of this same bean, so the Spring "defaultCache" annotations add a local cache
 * layer in front of Redis. Most operations unbind the Redis connection from the thread in a
 * finally block. Key scans, bulk deletes, lock scripts and list reads branch on whether the native
 * connection is a JedisCluster or a single Jedis.
 */
package cn.dalvaro.dreamweb.redis.util;

import cn.dalvaro.dreamweb.cache.ehcache.DreamWebCacheRemove;
import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.init.SystemCache;
import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.Assert;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.DataType;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.data.redis.core.types.RedisClientInfo;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;

import xsf.IContextDictionary;
import xsf.data.CommandType;
import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataRowCollections;
import xsf.data.DataTable;
import xsf.data.ParameterCollection;
import xsf.data.Sql;
import xsf.web.ui.xform.Array;

/**
 * Redis工具类，请参考Redis设计模式
 * @tags redisUtil
 */
@Component
@CacheConfig(cacheNames="defaultCache")
public class RedisUtil {
 
    @Resource
    private RedisUtil self;
    
    /**
     * Instance field rather than static. It is used only to log exception messages at info level.
     */
    private Logger logger = LoggerFactory.getLogger(RedisUtil.class);
    
    @Resource
    private RedisTemplate<String, Object> redisTemplate;
    
    /**
     * Used by set(prefix, key, value, time) to evict a "defaultCache" entry directly, because that
     * path writes to Redis without going through an annotated method.
     */
    @Resource
    private CacheManager cacheManager;
    

    /**
     * Replaces the injected template. Every later call, including the callbacks created inside
     * methods, reads this field.
     */
    public void setRedisTemplate(
    		RedisTemplate<String, Object> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}
    
    /**
     * 清理缓存信息
     */
    @CacheEvict(allEntries = true)
    public void clearCache() {
    	// Lists every key with no unit conversion, so keys of all units are matched by "*".
    	Set<String> keys = keys(false,"*");
    	if(keys == null || keys.size() == 0) {
    		return;
    	}
    	
    	// Keys with these prefixes, and keys ending in "-online-user", are dropped from the list
    	// and survive the clear. For example "token-abc" and "u1-online-user" are kept, while
    	// "u1-dict" is deleted.
    	keys.removeIf(e -> {
    			if(e.startsWith("spring") 
    					|| e.startsWith("token") 
    					|| e.startsWith("system-config")
    					|| e.startsWith("flow-tp")
    					|| e.startsWith("flow-todo")
    					|| e.startsWith("flow-message")
    					|| e.startsWith("datasync-message")
    					|| e.startsWith("flow-send")
    					|| e.startsWith("lockfile-")
    					|| e.endsWith("-online-user")) {
    				return true;
    			}
    			return false;
    		});
    	// Called through the proxy so the @DreamWebCacheRemove annotation on deleteKey takes
    	// effect. The @CacheEvict above has already emptied all of "defaultCache".
    	self.deleteKey(keys);
    	// Clears the in-process SystemCache as well, so neither cache layer keeps values for the
    	// deleted keys.
    	SystemCache.clear();
    }
    
	/**
     * 模糊批查询
     * @param pattern 表达式可带*
     * @return /
     */
    public Set<String> keys(String pattern) {
        return keys(true,pattern);
    }
    
	/**
     * 模糊批查询
     * @param pattern 表达式可带*
     * @return /
     */
    public Set<String> keys(final boolean prefix,String pattern) {
    	// With prefix true the pattern is converted like any single key, so a search for "dict-*"
    	// stays inside the current unit's key space.
    	if(prefix) {
    		pattern = StringUtil.getUnitRedisKey(pattern);
    	}
    	
    	final String finalPattern = pattern;
    	return redisTemplate.execute(new RedisCallback<Set<String>>() {
			@Override
			public Set<String> doInRedis(RedisConnection connection) throws DataAccessException {
				Object nativeConnection = connection.getNativeConnection();
				// In cluster mode one KEYS call reaches only one node, so each node's pool is
				// visited and the results are merged into one set, which also drops keys seen
				// twice.
				if(nativeConnection instanceof JedisCluster) {
					JedisCluster jedisCluster = (JedisCluster)nativeConnection;
					
					Map<String, JedisPool> clusterNodes = jedisCluster.getClusterNodes();
	    			Set<String> set = new HashSet<String>();
	    			for (Map.Entry<String, JedisPool> entry : clusterNodes.entrySet()) {
	    				Jedis jedis = null;
	    				try {
	    					// Only nodes whose INFO replication section does not report role:slave
	    					// are queried, so keys held on replicas are not read a second time. A
	    					// node that throws is logged and skipped, and every borrowed Jedis is
	    					// closed in finally so it goes back to its pool.
	    					jedis = entry.getValue().getResource();
	    					// 只从主节点查询
							if (!jedis.info("replication").contains("role:slave")) {
								set.addAll(jedis.keys(finalPattern));
							}
	    				} catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(jedis != null){
								jedis.close();
							}
						}
	    			}
	    			return set;
				}else if(nativeConnection instanceof Jedis) {
					// On a single node the callback's own connection runs KEYS directly. It is not
					// closed here because the template manages that connection.
					Jedis jedis = (Jedis)nativeConnection;
					return jedis.keys(finalPattern);
				}
				
				// Any other native client type yields null, so callers have to check for null
				// before using the result.
				return null;
			}
		});
    }
    
    /**
     * 根据表达式查询key
     * @param pattern
     * @return
     */
    public Set<String> getKeyByExpr(String pattern) {
    	return getKeyByExpr(true,pattern);
    }
    
    public Set<String> getKeyByExpr(boolean prefix,String pattern) {
		return keys(prefix,pattern);
	}
    
    
	/**
	 * Deletes every key that starts with start followed by "-", except keys ending in
	 * "-online-user". With prefix false and start "u1", the pattern is "u1-*": it matches
	 * "u1-user" but not a key named exactly "u1".
	 */
	public void clearCache(boolean prefix,String start) {
		try{
	    	if(prefix) {
	    		start = StringUtil.getUnitRedisKey(start);
	    	}
	    	// A null or empty start does nothing. Without this check the pattern "-*" would be
	    	// scanned.
	    	if (StringUtil.hasLength(start)){
				Set<String> keys = keys(false,start+"-*");
	    		if(keys != null){
					keys.removeIf(e -> {
						if(e.endsWith("-online-user")) {
							return true;
						}
						return false;
					});
	    			// A null result from keys is skipped. An empty set is still passed to
	    			// deleteKey.
	    			self.deleteKey(keys);
	    		}
	    	}
		}finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
	
	public void clearUnitCache(String unit) {
		clearCache(false,unit);
	}
	
    /**
     * 设置过期时间
     * @param key 键
     * @param time 时间(秒)
     * @return /
     */
	public boolean expire(String key, long time) {
		// Converts the key and treats time as seconds.
		return expire(true,key,time,TimeUnit.SECONDS);
	}
	
    /**
     * 设置过期时间
     * @param key 键
     * @param time 单位为秒
     * @return /
     */
	public boolean expire(boolean prefix,String key, long time) {
		return expire(prefix,key,time,TimeUnit.SECONDS);
	}
		

	public boolean expire(boolean prefix,String key, long time,TimeUnit timeUnit) {
		try {
			if(prefix) {
				key = StringUtil.getUnitRedisKey(key);
			}
			// A time of zero or less leaves the key's current TTL unchanged but still returns
			// true. For example expire("k", 0) changes nothing and reports success. A return of
			// false means only that the call threw.
			if (time > 0) {
				redisTemplate.expire(key, time, timeUnit);
			}
			return true;
		} catch (Exception e) {
			logger.info(e.getMessage());
			return false;
		} finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
    
    /**
     * 根据key 获取过期时间
     * @param key 键
     * @return /
     */
    public long getExpire(String key) {
    	return getExpire(true,key);
    }

    /**
     * 根据key 获取过期时间
     * @param key 键
     * @return /
     */
    public long getExpire(boolean prefix,String key) {
		try {
			if(prefix) {
				key = StringUtil.getUnitRedisKey(key);
			}
			// Returns the remaining TTL in whole seconds. By Redis convention -1 means the key has
			// no expiry and -2 means it does not exist. The Long result is unboxed into the long
			// return type.
			return redisTemplate.getExpire(key, TimeUnit.SECONDS);
		} finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
	
    /**
     * 判断key是否存在
     * @param key 键
     * @return true 存在 false不存在
     */
    public boolean hasKey(String key) {
    	try {
    		return hasKey(true,key);
		} finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}

	/**
     * 判断key是否存在
     * @param key 键
     * @return true 存在 false不存在
     */
    public boolean hasKey(boolean prefix,String key) {
    	if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
        try {
            // Any exception, such as a connection failure, is logged and reported as false, so
            // false does not always mean the key is absent.
            return redisTemplate.hasKey(key);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 删除缓存
     * @param key 可以传一个值 或多个
     */
    @SuppressWarnings("unchecked")
	public void del(String... key) {
    	del(true,key);
	}
    
    /**
     * 删除缓存
     * @param key 可以传一个值 或多个
     */
    @SuppressWarnings("unchecked")
	public void del(boolean prefix,String... key) {
    	String actualKey = "";
    	// A null or empty argument list deletes nothing.
    	if(key != null && key.length > 0){
            // A single key goes to deleteKey(String). Two or more keys are gathered into a
            // collection and removed through deleteKey(Collection), which handles cluster mode one
            // key at a time.
            if(key.length == 1){
				actualKey = key[0];
				if(prefix) {
					actualKey = StringUtil.getUnitRedisKey(actualKey);
				}
            	self.deleteKey(actualKey);
            }else {
            	Array array = new Array();
            	for(String k:key){
            		actualKey = k;
            		if(prefix) {
    					actualKey = StringUtil.getUnitRedisKey(actualKey);
    				}
            		array.add(actualKey);
            	}
            	
            	// Both deleteKey overloads are called through the proxy so the
            	// @DreamWebCacheRemove annotation runs for the converted keys.
            	self.deleteKey(array);
            }
        }
    }
    
    /**
     * 批量删除
     * @param pattern
     */
    @SuppressWarnings("unchecked")
    public void delPattern(String pattern) {
    	delPattern(true,pattern);
    }
    
    /**
     * 批量删除
     * @param pattern
     */
    @SuppressWarnings("unchecked")
    public void delPattern(boolean prefix,String pattern) {
    	// The pattern is converted here when prefix is true. The keys returned are already full
    	// names, so they go to deleteKey without further conversion.
    	Set<String> keys = keys(prefix,pattern);
    	self.deleteKey(keys);
    }
    
    /**
     * 批量删除key，集群模式下逐个删除
     * @param redisKey
     */
    @DreamWebCacheRemove
    public void deleteKey(Collection<String> redisKey) {
    	redisTemplate.execute(new RedisCallback<Long>() {
			@Override
			public Long doInRedis(RedisConnection connection) throws DataAccessException {
				Object nativeConnection = connection.getNativeConnection();
				// Cluster mode deletes one key per DEL, because one multi-key DEL across different
				// hash slots is rejected by Redis Cluster. A null or empty collection sends
				// nothing.
				if (nativeConnection instanceof JedisCluster) {
					if(redisKey != null && redisKey.size()>0) {
						for(String key:redisKey) {
							((JedisCluster) nativeConnection).del(key);
						}
					}
				} else if (nativeConnection instanceof Jedis) {
					try {
						// On a single node the whole collection is deleted with one template call.
						redisTemplate.delete(redisKey);
					} finally {
						RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
					}
				}
				return null;
			}
		});
    }
    
    @DreamWebCacheRemove
    public void deleteKey(String actualKey) {
    	try{
    		redisTemplate.delete(actualKey);
    	}finally{
    		RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
    	}
    }
    
    /**
     * 普通缓存获取
     * @param key 键
     * @return 值
     */
    public Object get(boolean prefix,String key){
    	// The cache key used by getObject is the converted key, so the same logical key in two
    	// units maps to two separate cache entries.
    	if(prefix) {
    		key = StringUtil.getUnitRedisKey(key);
    	}
        return self.getObject(key);
    }
    
    /**
     * Values whose key contains RedisConstant.INFO_PREFIX or LOCKFORM_PREFIX are read from Redis
     * every time and never kept in defaultCache. The cache key is the already converted key.
     * A miss is not kept either: set(key, value, time) writes past the cache and evicts the entry.
     */
    @Cacheable(key = "#key", unless="#result == null or #key?.contains(T(cn.dalvaro.dreamweb.redis.constant.RedisConstant).INFO_PREFIX) or  #key?.contains(T(cn.dalvaro.dreamweb.redis.constant.RedisConstant).LOCKFORM_PREFIX)")
    public Object getObject(String key){
    	try{
    		// A null key returns null without calling Redis, and @Cacheable does not keep the null
    		// result.
    		return key == null ? null : redisTemplate.opsForValue().get(key);
    	}finally{
    		RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
    	}
    }

    /**
     * 普通缓存获取
     * @param key 键
     * @return 值
     */
    public Object get(String key){
    	return get(true,key);
    }

    /**
     * 普通缓存放入
     * @param key 键
     * @param value 值
     * @return 放入的值
     */
    public Object set(boolean prefix,String key,Object value) {
    	if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
    	// Goes through the proxy so @CachePut refreshes the "defaultCache" entry under the
    	// converted key with the value just written.
    	return self.setValue(key, value);
    }
    
    /**
     * 普通缓存放入
     * @param key 键
     * @param value 值
     * @return 放入的值
     */
    public Object set(String key,Object value) {
    	return set(true,key,value);
    }
    
    @CachePut(key = "#key", unless="#key?.contains(T(cn.dalvaro.dreamweb.redis.constant.RedisConstant).INFO_PREFIX) or  #key?.contains(T(cn.dalvaro.dreamweb.redis.constant.RedisConstant).LOCKFORM_PREFIX)")
    public Object setValue(String key,Object value) {
    	try { 
            redisTemplate.opsForValue().set(key, value); 
            return value; 
         } catch (Exception e) { 
        	logger.info(e.getMessage(),e); 
            return value; 
         } finally{
 			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
 		}
    }
	/**
	 * 普通缓存放入并设置时间
	 * 
	 * @param key   键(不允许传null值)
	 * @param value 值 (可以传 普通类型，对象)
	 * @param time  时间(秒) time要大于0 如果time小于等于0 将设置无限期
	 * @return true成功 false 失败
	 */
	public boolean set(boolean prefix, String key, Object value, long time) {
		try {
			if (prefix) {
				key = StringUtil.getUnitRedisKey(key);
			}
			// With a positive time the value is written with its TTL directly, skipping setValue
			// and its @CachePut, so the old defaultCache entry is evicted. Otherwise the write goes
			// through set(false, ...), because the key is already converted and must not be
			// converted twice.
			if (time > 0) {
				redisTemplate.opsForValue().set(key, value, time, TimeUnit.SECONDS);
				cacheManager.getCache("defaultCache").evict(key);
			} else {
				set(false, key, value);
			}
			return true;
		} catch (Exception e) {
			logger.info(e.getMessage());
			return false;
		} finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
    
    /**
     * 普通缓存放入并设置时间
     * @param key 键(不允许传null值)
     * @param value 值 (可以传 普通类型，对象)
     * @param time 时间(秒) time要大于0 如果time小于等于0 将设置无限期
     * @return true成功 false 失败
     */
	public boolean set(String key, Object value, long time) {
		return set(true, key, value, time);
	}
	

	/**
	    * 批量保存
	    *
	    * @param map
	    * @return true
	    */
	public boolean mset(Map<String,Object> map) {
		// Keys are used as given, with no unit conversion and no cache update. A null or empty map
		// skips the call, and the method returns true in every case where it does not throw.
		if(map != null && !map.isEmpty()){
			redisTemplate.opsForValue().multiSet(map);
		}
		return true;
	}

	/**
     * 加锁
     * @param lockKey：锁
     * @param value：当前时间+超时时间
     * @param expireTime： 过期时间
     * @return 是否加锁成功
     */
    public boolean getLock(String lockKey,String value,int expireTime){
    	boolean ret = false;
    	try{
			// The script runs as one atomic step on the server. SETNX stores ARGV[1] only if the
			// key is absent. The script returns EXPIRE's result, which is 1, only when the key now
			// holds ARGV[1]. So a caller that already holds the lock with the same value also gets
			// 1, and its expiry is renewed.
			String script = "if redis.call('setNx',KEYS[1],ARGV[1]) then " +
					"if redis.call('get',KEYS[1])==ARGV[1] then " +
					"return redis.call('expire',KEYS[1],ARGV[2]) " +
					"else " +
					"return 0 " +
					"end " +
					"end";
			List<String> keys = new ArrayList<>();
			keys.add(lockKey);
			List<String> args = new ArrayList<>();
			args.add(value);
			// The expiry travels as a string script argument in seconds, for example 30 becomes
			// "30".
			args.add(expireTime+"");
			
			Long result = redisTemplate.execute(new RedisCallback<Long>() {
    			@Override
    			public Long doInRedis(RedisConnection connection) throws DataAccessException {
    				Object nativeConnection = connection.getNativeConnection();
    				 // Both client types take the same EVAL arguments. KEYS holds the single lock
    				 // key, which lets a cluster client send the script to the node that owns that
    				 // key's slot.
    				 if (nativeConnection instanceof JedisCluster) { // 集群
    					 JedisCluster jedisCluster = (JedisCluster)nativeConnection;
    					 return (Long)jedisCluster.eval(script, keys, args);
                     } else if (nativeConnection instanceof Jedis) { // 非集群
                     	Jedis jedis = (Jedis)nativeConnection;
                     	
                     	return (Long)jedis.eval(script, keys, args);
                     }
        				
    				return 0L;
    			}
    		});
			
			// Only a script result of exactly 1 counts as locked. Any exception, including one
			// during the script call, is printed and leaves ret false.
			ret = 1l == result.longValue();
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    	
		return ret;
    }
    
    /**
     *  释放锁
     * @param lockKey：锁
     * @param value： 当前时间+超时时间
     * @return 是否释放成功
     */
    public boolean releaseLock(String lockKey,String value){
    	boolean ret = false;
    	try{
			  // The compare and the delete happen in one script so the key is removed only while
			  // it still holds this caller's value. If the key has expired or now holds another
			  // value, the script returns 0 and the method returns false.
			  String script =
					  "if redis.call('get', KEYS[1]) == ARGV[1] "+
					  "then "+
					  "return redis.call('del', KEYS[1]) "+
					  "else "+
					  "return 0 "+
					  "end";
			  List<String> keys = new ArrayList<>();
			  keys.add(lockKey);
			  List<String> args = new ArrayList<>();
			  args.add(value);

			Long result = redisTemplate.execute(new RedisCallback<Long>() {
    			
    			@Override
    			public Long doInRedis(RedisConnection connection) throws DataAccessException {
    				Object nativeConnection = connection.getNativeConnection();
    				 if (nativeConnection instanceof JedisCluster) { // 集群
    					 JedisCluster jedisCluster = (JedisCluster)nativeConnection;
    					 return (Long)jedisCluster.eval(script, keys, args);
                     } else if (nativeConnection instanceof Jedis) { // 非集群
                     	Jedis jedis = (Jedis)nativeConnection;
                     	
                     	return (Long)jedis.eval(script, keys, args);
                     }
        				
    				return 0L;
    			}
    		});
			
			
			// DEL returns 1 when it removes the key, so true means this caller's lock was released
			// by this call.
			ret = 1l == result.longValue();
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    	
		return ret;
    }
    
    /**
     * 缓存递增, 预留
     * @param key 键
     * @param delta 要增加几(大于0)
     * @return /
     */
    @CachePut(key = "T(cn.dalvaro.dreamweb.util.StringUtil).getUnitRedisKey(#key)")
    public long incr(String key, long delta){
    	// The @CachePut above stores the returned counter under the converted key in
    	// "defaultCache". A later get through getObject can then read that cached Long without
    	// calling Redis.
    	return incr(true,key,delta);
    }
    
    /**
     * 缓存递增, 预留
     * @param key 键
     * @param delta 要增加几(大于0)
     * @return /
     */
    public long incr(boolean prefix,String key, long delta){
    	if(prefix) {
    		key = StringUtil.getUnitRedisKey(key);
    	}
    	try{
    		// Only negative deltas are rejected. A delta of 0 is allowed and just returns the
    		// current value. The exception still passes through finally, so the connection is
    		// unbound.
    		if (delta < 0) {
                throw new GeneralServiceException(ErrorStatus.SERVER_REDIS_EXECUTE_FAILURE,"递增因子必须大于0");
            }
            return redisTemplate.opsForValue().increment(key, delta);
    	}finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 缓存递减
     * @param key 键
     * @param delta 要减少几(大于0)
     * @return /
     */
    @CachePut(key = "T(cn.dalvaro.dreamweb.util.StringUtil).getUnitRedisKey(#key)")
    public long decr(String key, long delta){
       // Both decr overloads carry @CachePut, but this one calls the other directly, so only its
       // own annotation applies to the result.
       return decr(true, key, delta);
    }

    /**
     * 缓存递减
     * @param key 键
     * @param delta 要减少几(大于0)
     * @return /
     */
    @CachePut(key = "#prefix ? T(cn.dalvaro.dreamweb.util.StringUtil).getUnitRedisKey(#key) : #key")
    public long decr(boolean prefix,String key, long delta){
    	try {
    		if(prefix) {
    			key = StringUtil.getUnitRedisKey(key);
    		}
	        if (delta < 0) {
	            throw new GeneralServiceException(ErrorStatus.SERVER_REDIS_EXECUTE_FAILURE,"递减因子必须大于0");
	        }
	        // Implemented as INCRBY with the negated delta. For example a counter at 10 with delta
	        // 3 becomes 7, and Redis creates a missing key as 0 first, giving -3.
	        return redisTemplate.opsForValue().increment(key, -delta);
    	} finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * HashGet
     * @param key 键 不能为null
     * @param item 项 不能为null
     * @return 值
     */
    public Object hget(String key,String item){
    	return hget(true,key,item);
    }
    
    /**
     * HashGet
     * @param key 键 不能为null
     * @param item 项 不能为null
     * @return 值
     */
    public Object hget(boolean prefix,String key,String item){
    	if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
        // Reads one field through the proxy. The cache entry key is the converted key, then "$",
        // then the item, for example "u1-dict$status".
        return self.hmgetValue(key, item);
    }
    
    /**
	 * 批量读
	 * @param keys
	 * @return
	 */
	public List<Object> mget(String... keys) {
		try {
			List<String> l = new LinkedList<String>();
			// Every key is converted, with no way to opt out. The result list is in the same order
			// as the arguments, with null for keys that are missing.
			for (String key : keys) {
				l.add(StringUtil.getUnitRedisKey(key));
			}

			return redisTemplate.opsForValue().multiGet(l);
		} finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
	
	/**
	 * 批量get操作，用于批量从redis读取值
	 * @param oset 用户key保存于此
	 * @return
	 */
	public List<Object> mgetBySet(Set<Object> oset) {
		
		try {
			List<String> keys = new LinkedList<String>();
			for (Object obj : oset) {
				// Each element is cast to String, so a set that holds a non-String element throws
				// ClassCastException before any Redis call.
				String key = (String) obj;
				keys.add(StringUtil.getUnitRedisKey(key));
			}
			
			return redisTemplate.opsForValue().multiGet(keys);
			
		} finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
	
	/**
	 * 批量get操作，用于批量从redis读取值
	 * @param oList 用户key保存于此
	 * @return
	 */
	public List<Object> mgetByList(List<String> oList) {
		return mgetByList(true,oList);
	}
	
	/**
	 * 批量get操作，用于批量从redis读取值
	 * @param prefix
	 * @param oList
	 * @return
	 */
	public List<Object> mgetByList(boolean prefix,List<String> oList) {
		try {
			List<String> keys = new LinkedList<String>();
			for (String key : oList) {
				if(prefix) {
					key = StringUtil.getUnitRedisKey(key);
				}
				keys.add(key);
			}
			
			return redisTemplate.execute(new RedisCallback<List<Object>>() {
	    			@Override
	    			public List<Object> doInRedis(RedisConnection connection) throws DataAccessException {
	    				Object nativeConnection = connection.getNativeConnection();
	    				List<Object> list = null;
	    				 // In cluster mode one GET is sent per key instead of MGET, because MGET
	    				 // fails when keys fall in different slots. Either branch returns values
	    				 // in the order of oList, and other client types return null.
	    				 if (nativeConnection instanceof JedisCluster) { // 集群
	    					 JedisCluster jedisCluster = (JedisCluster)nativeConnection;
	    					 list = new ArrayList<Object>();
	    					 for(String key : keys) {
	    						 list.add(jedisCluster.get(key));
	    					 }
	                     } else if (nativeConnection instanceof Jedis) { // 非集群
	                     	return redisTemplate.opsForValue().multiGet(keys);
	                     }
	        				
	    				return list;
	    			}
	    		});
		} finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}

	/**
     * 获取hashKey对应的所有键值
     * @param key 键
     * @return 对应的多个键值
     */
    @Cacheable(key = "#key", unless="#key?.contains(T(cn.dalvaro.dreamweb.redis.constant.RedisConstant).INFO_PREFIX) or  #key?.contains(T(cn.dalvaro.dreamweb.redis.constant.RedisConstant).LOCKFORM_PREFIX)")
    public Map<Object, Object> hmgetValue(String key){
    	try {
    		// Returns the whole hash. For a missing key this is an empty map, and it is cached
    		// anyway because the unless condition tests only the key prefixes. Only a later write
    		// that clears this entry makes a new read reach Redis again.
    		return redisTemplate.opsForHash().entries(key);
    	}finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
    
    /**
     * 获取hashKey对应的所有键值
     * @param key 键
     * @return 对应的多个键值
     */
    public Map<Object, Object> hmget(boolean prefix,String key){
    	if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
        // Called through the proxy so repeated whole-hash reads for the same converted key are
        // served from "defaultCache".
        return self.hmgetValue(key);
    }
    
    /**
     * 获取hashKey对应的所有键值
     * @param key 键
     * @return 对应的多个键值
     */
    public Map<Object, Object> hmget(String key){
    	return hmget(true,key);
    }
    
    public Object hmget(boolean prefix,String key, String item){
    	try{
    		if(prefix) {
				key = StringUtil.getUnitRedisKey(key);
			}
        	return self.hmgetValue(key, item);
		}finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }
    
    /**
     * Single-field reads get their own cache entry per key and field. Unlike getObject, a null
     * field value is not excluded by the unless condition.
     */
    @Cacheable(key = "#key + '$' + #item", unless="#key?.contains(T(cn.dalvaro.dreamweb.redis.constant.RedisConstant).INFO_PREFIX) or  #key?.contains(T(cn.dalvaro.dreamweb.redis.constant.RedisConstant).LOCKFORM_PREFIX)")
    public Object hmgetValue(String key,String item){
        try {
			return redisTemplate.opsForHash().get(key, item);
		}finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }
    
    /**
     * 获取指定key的值
     * @param key 键
     * @param item 项
     * @return 对应的多个键值
     */
    public Object hmget(String key,String item){
        return hmget(true,key,item);
    }
    

    public List<Object> hmget(String key, List<Object> items) {
		try {
			// The key is always converted here, and the items list is passed unchanged to one
			// HMGET. No cache is used.
			return redisTemplate.opsForHash().multiGet(StringUtil.getUnitRedisKey(key), items);
		} finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}

    /**
     * 获取hashKey对应的所有键值
     * @param key 键
     * @return 对应的多个键值
     */
    @Cacheable(key = "#key", unless="#key?.contains(T(cn.dalvaro.dreamweb.redis.constant.RedisConstant).INFO_PREFIX) or  #key?.contains(T(cn.dalvaro.dreamweb.redis.constant.RedisConstant).LOCKFORM_PREFIX)")
    public Map<Object, Object> hashmget(String key){
    	try {
    		// Uses the same cache key expression as hmgetValue(String) and the same cache, so the
    		// two share entries for a given key.
    		return redisTemplate.opsForHash().entries(key);
    	}finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
    
    /**
     * HashSet
     * @param key 键
     * @param map 对应多个键值
     */
    public void hmset(boolean prefix,String key, Map<Object, Object> map){
    	if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
    	self.hmsetValue(key, map);
    }
    
    /**
     * HashSet
     * @param key 键
     * @param map 对应多个键值
     */
    public void hmset(String key, Map<Object, Object> map){
    	hmset(true,key, map);
    }
    
    @DreamWebCacheRemove
    public Map<Object, Object> hmsetValue(String key, Map<Object, Object> map){
    	try {
            // Runs behind @DreamWebCacheRemove. Failures are logged and the map is returned either
            // way, so callers cannot tell success from failure by the return value.
            redisTemplate.opsForHash().putAll(key, map);
            return map;
        } catch (Exception e) {
            logger.info(e.getMessage());
            return map;
        } finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * HashSet 并设置时间
     * @param key 键
     * @param map 对应多个键值
     * @param time 时间(秒)
     * @return true成功 false失败
     */
    public boolean hmset(String key, Map<String,Object> map, long time){
        try {
        	// Writes to Redis directly, without hmsetValue, so the cache-removal annotation does
        	// not run for this write.
        	redisTemplate.opsForHash().putAll(StringUtil.getUnitRedisKey(key), map);
            if(time>0){
                // expire is given the unconverted key because it applies the unit conversion
                // itself. The fields are written before the TTL is set, so a failed expire leaves
                // the fields stored with no expiry and still returns false.
                expire(key, time);
            }
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 向一张hash表中放入数据,如果不存在将创建
     * @param key 键
     * @param item 项
     * @param value 值
     */
    public void hset(String key,String item,Object value) {
    	key = StringUtil.getUnitRedisKey(key);
    	self.hashset(key, item, value);
    }
    
    /**
     * 向一张hash表中放入数据,如果不存在将创建
     * @param key 键
     * @param item 项
     * @param value 值
     * @return 成功返回值 失败返回null
     */
    @DreamWebCacheRemove
    public Object hashset(String key,String item,Object value) {
        try {
        	redisTemplate.opsForHash().put(key, item, value);
            return value;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return null;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 向一张hash表中放入数据,如果不存在将创建
     * @param key 键
     * @param item 项
     * @param value 值
     * @param time 时间(秒) 注意:如果已存在的hash表有时间,这里将会替换原有的时间
     * @return true 成功 false失败
     */
    public boolean hset(String key,String item,Object value,long time) {
        try {
            // hashset returns null only from its catch block, for a non-null value, so null here
            // signals a failed write and stops before the TTL is set.
            if (self.hashset(StringUtil.getUnitRedisKey(key), item, value) == null) {
                return false;
            }
            if(time>0){
                expire(key, time);
            }
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 删除hash表中的值
     * @param key 键 不能为null
     * @param item 项 可以使多个 不能为null
     */
    public void hdel(String key, Object... item){

        try {
        	// The key is converted before the proxy call, so @DreamWebCacheRemove on hashdel
        	// receives the full key.
        	self.hashdel(StringUtil.getUnitRedisKey(key), item);
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
        
    }
    
    /**
     * 删除hash表中的值
     * @param key 键 不能为null
     * @param item 项 可以使多个 不能为null
     */
    @DreamWebCacheRemove
    public void hashdel(String key, Object... item){
    	try {
    		redisTemplate.opsForHash().delete(key, item);
        } finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 判断hash表中是否有该项的值
     * @param key 键 不能为null
     * @param item 项 不能为null
     * @return true 存在 false不存在
     */
    public boolean hHasKey(String key, String item){

        try {
            return redisTemplate.opsForHash().hasKey(StringUtil.getUnitRedisKey(key), item);
        } finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * hash递增 如果不存在,就会创建一个 并把新增后的值返回
     * @param key 键
     * @param item 项
     * @param by 要增加几(大于0)
     * @return /
     */
    public double hincr(String key, String item,double by){

        try {
            // HINCRBYFLOAT creates a missing field at 0 first. For example by 2.5 on a missing
            // field returns 2.5. No cache entry is touched.
            return redisTemplate.opsForHash().increment(StringUtil.getUnitRedisKey(key), item, by);
        } finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * hash递减
     * @param key 键
     * @param item 项
     * @param by 要减少几(大于0)
     * @return /
     */
    public double hdecr(String key, String item,double by){

        try {
            // Decrements by incrementing with -by, so a field at 5.0 and by 1.5 gives 3.5.
            return redisTemplate.opsForHash().increment(StringUtil.getUnitRedisKey(key), item, -by);
        } finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 根据key获取Set中的所有值
     * @param key 键
     * @return /
     */
    public Set<Object> sGet(String key){
    	key = StringUtil.getUnitRedisKey(key);
        // Only the key is converted. sGetValue carries no cache annotation, so every call reads
        // Redis.
        return self.sGetValue(key);
    }
    
    public Set<Object> sGetValue(String key){
        try {
            return redisTemplate.opsForSet().members(key);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            // A failed read is logged and returns an empty set, the same result as a missing key.
            return Collections.emptySet();
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 根据value从一个set中查询,是否存在
     * @param key 键
     * @param value 值
     * @return true 存在 false不存在
     */
    public boolean sHasKey(String key,Object value){
        try {
            return redisTemplate.opsForSet().isMember(StringUtil.getUnitRedisKey(key), value);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 将数据放入set缓存
     * @param key 键
     * @param values 值 可以是多个
     * @return 成功个数
     */
    public long sSet(String key, Object...values) {
        try {
            // Returns how many values were new to the set. For example adding "a", "a", "b" to an
            // empty set returns 2. On failure it returns 0.
            return redisTemplate.opsForSet().add(StringUtil.getUnitRedisKey(key), values);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }
    
    /**
     * 将数据放入zset缓存
     * @param key 键
     * @param value 值
     * @param score 分数
     * @return 是否成功
     */
    public boolean sZSet(String key, Object value, double score) {
    	return sZSet(true, key, value, score);
    }
    
    /**
     * 将数据放入zset缓存
     * @param key 键
     * @param value 值
     * @param score 分数
     * @return 是否成功
     */
    public boolean sZSet(boolean prefix, String key, Object value, double score) {
    	if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
		
    	try {
    		// ZADD reports true only when the member is new. Updating the score of an existing
    		// member returns false.
    		return redisTemplate.opsForZSet().add(key, value, score).booleanValue();
		} finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }
    
    /** 
     * 获取zset 缓存 集合长度
     * @param key 键
     * @return /
     */ 
    public long lZSetSize(String key) {
    	return lZSetSize(true,key);
    }
    
    /** 
     * 获取zset 缓存 集合长度
     * @param key 键
     * @return /
     */ 
    public long lZSetSize(boolean prefix,String key) {
		if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
		try {
			// ZCARD returns 0 both for an empty sorted set and for a missing key, so a second
			// existence check is needed to separate the two cases.
			long size = redisTemplate.opsForZSet().size(key);
			if(size != 0) {
				return size;
			}else {
				//校验key是否存在，如果存在返回0，不存在返回-1
				return hasKey(key) ? 0 : -1;
			}
		}finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
    
    /** 
     * 移除zset中的元素
     * @param key 键
     * @param obj 要移除的元素
     * @return /
     */ 
    public long removeZSet(String key,Object obj) {
    	return removeZSet(true,key,obj);
    }
    
    /** 
     * 移除zset中的元素
     * @param prefix 是否需要前缀
     * @param key 键
     * @param obj 要移除的元素
     * @return /
     */ 
    public long removeZSet(boolean prefix,String key,Object obj) {
		if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
		try {
			// Returns the number of members removed, 0 or 1 for a single object.
			return redisTemplate.opsForZSet().remove(key,obj).longValue();
		}finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
    
    /** 
     * 通过索引 获取zset,
     * @param key 键
     * @return /
     */ 
    public Set<Object> lZSet(boolean prefix,String key,long start, long end) {
    	if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
    	try {
    		// Start and end are inclusive ranks in ascending score order. Negative values count
    		// from the end, so 0 and -1 return every member.
    		return redisTemplate.opsForZSet().range(key, start, end);
		} finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

	/** 
	 * 默认key都要转换为分区的key
	 * 通过索引 获取zset
	 * @param key 键
	 * @return /
	 */ 
	public Set<Object> lZSet(String key,long start, long end) {
		return lZSet(true,key,start,end);
	}

    /**
     * 通过索引 获取zset（含分数）
     * @param key 键
     * @return /
     */
    public Set<ZSetOperations.TypedTuple<Object>> lZSetWithScorces(String key, long start, long end) {

        try {
            return redisTemplate.opsForZSet().rangeWithScores(StringUtil.getUnitRedisKey(key), start, end);
        } finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }
    
	/** 
	 * 默认key都要转换为分区的key
	 * 通过索引 获取zset,从大到小
	 * @param key 键
	 * @return /
	 */ 
	public Set<Object> lZSet4Reverse(String key,long start, long end) {
		return lZSet4Reverse(true,key,start,end);
	}
    
	/** 
	 * 通过索引 获取zset,从大到小
	 * @param prefix 是否需要转换key
	 * @param key 键
	 * @return /
	 */ 
	public Set<Object> lZSet4Reverse(boolean prefix,String key,long start, long end) {
		if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
		try {
			// Same inclusive ranks as lZSet, but counted from the highest score down. For example
			// 0 and 2 return the three highest-scored members.
			return redisTemplate.opsForZSet().reverseRange(key, start, end);
		} finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}

	/**
	 * 通过索引 获取zset,从大到小（含分数）
	 * @param key 键
	 * @return /
	 */
	public Set<ZSetOperations.TypedTuple<Object>> lZSetWithScorces4Reverse(String key, long start, long end) {
		return lZSetWithScorces4Reverse(true,key,start,end);
	}
    
	/**
	 * 通过索引 获取zset,从大到小（含分数）
	 * @param key 键
	 * @return /
	 */
	public Set<ZSetOperations.TypedTuple<Object>> lZSetWithScorces4Reverse(boolean prefix,String key, long start, long end) {
		if(prefix) {
			key = StringUtil.getUnitRedisKey(key);
		}
		try {
			return redisTemplate.opsForZSet().reverseRangeWithScores(key, start, end);
		} finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
    
    /**
     *  多个集合求并集保存到destKey中，返回并集数量
     * @param key 其中一个集合
     * @param otherKeyList 与key做并集的其他集合
     * @param destKey 存放结果集key
     */
    public Long ZSetUnionAndStore(String key, List<String> otherKeyList, String destKey) {
		// None of the keys is converted and the connection is not unbound here. The returned count
		// is the size of the stored result at destKey.
		return redisTemplate.opsForZSet().unionAndStore(key, otherKeyList, destKey);
	}

    /**
     * 将set数据放入缓存
     *
     * @param key 键
     * @param time 时间(秒)
     * @param values 值 可以是多个
     * @return 成功个数
     */
    public long sSetAndTime(String key, long time,Object...values) {
		try {
			// The values are added before the TTL is set. The Long count is unboxed on return.
			Long count = redisTemplate.opsForSet().add(StringUtil.getUnitRedisKey(key), values);
			if (time > 0){
				// The raw key is passed because expire converts it. A time of zero or less keeps
				// the current TTL.
				expire(key, time);
			}
			return count;
		} catch (Exception e) {
			logger.info(e.getMessage());
			return 0;
		} finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 获取set缓存的长度
     * @param key 键
     * @return /
     */
    public long sGetSetSize(String key){
        try {
            // SCARD for the converted key. Both a missing key and a failed call return 0.
            return redisTemplate.opsForSet().size(StringUtil.getUnitRedisKey(key));
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 移除值为value的
     * @param key 键
     * @param values 值 可以是多个
     * @return 移除的个数
     */
    public long setRemove(String key, Object ...values) {
        try {
            return redisTemplate.opsForSet().remove(StringUtil.getUnitRedisKey(key), values);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }
    
    /** 
     * 获取list缓存的内容
     * @param key 键
     * @param start 开始
     * @param end 结束  0 到 -1代表所有值
     * @return /
     */ 
    public List<Object> lGet(String key, long start, long end){
        try {
            // Start and end are inclusive indices. A failure returns an empty list, the same
            // result as a missing key.
            return redisTemplate.opsForList().range(StringUtil.getUnitRedisKey(key), start, end);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return Collections.emptyList();
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /** 
     * 获取list缓存的长度
     * @param key 键
     * @return /
     */ 
    public long lGetListSize(String key){
        try {
            return redisTemplate.opsForList().size(StringUtil.getUnitRedisKey(key));
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /** 
     * 通过索引 获取list中的值
     * @param key 键
     * @param index 索引 index>=0时， 0 表头，1 第二个元素，依次类推；index<0时，-1，表尾，-2倒数第二个元素，依次类推
     * @return /
     */ 
    public Object lGetIndex(String key, long index){
        try {
            // An index outside the list returns null, as does a failed call.
            return redisTemplate.opsForList().index(StringUtil.getUnitRedisKey(key), index);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return null;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 将list放入缓存
     * @param key 键
     * @param value 值
     * @return /
     */
    public boolean lSet(String key, Object value) {
        try {
            // Appends to the tail of the list and creates the list if it is missing.
            redisTemplate.opsForList().rightPush(StringUtil.getUnitRedisKey(key), value);
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 将list放入缓存
     * @param key 键
     * @param value 值
     * @param time 时间(秒)
     * @return /
     */
    public boolean lSet(String key, Object value, long time) {
        try {
            redisTemplate.opsForList().rightPush(StringUtil.getUnitRedisKey(key), value);
            if (time > 0){
                expire(key, time);
            }
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 将list放入缓存
     * @param key 键
     * @param value 值
     * @return /
     */
    public boolean lSet(String key, List<Object> value) {
        try {
            // Appends the elements in list order, so ["a","b"] pushed onto [x] gives [x,a,b].
            redisTemplate.opsForList().rightPushAll(StringUtil.getUnitRedisKey(key), value);
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 将list放入缓存
     * @param key 键
     * @param value 值
     * @param time 时间(秒)
     * @return /
     */
    public boolean lSet(String key, List<Object> value, long time) {
        try {
        	redisTemplate.opsForList().rightPushAll(StringUtil.getUnitRedisKey(key), value);
            if (time > 0){
                expire(key, time);
            }
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }

    /**
     * 根据索引修改list中的某条数据
     * @param key 键
     * @param index 索引
     * @param value 值
     * @return /
     */
    public boolean lUpdateIndex(String key, long index,Object value) {
        try {
            // An index outside the list makes Redis reject the call, which is logged and returned
            // as false.
            redisTemplate.opsForList().set(StringUtil.getUnitRedisKey(key), index, value);
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return	false;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }
    
    /**
     * 移除N个值为value
     * @param key 键
     * @param count 移除多少个
     * @param value 值
     * @return 移除的个数
     */
    public long lRemove(String key,long count,Object value) {
        try {
            // Follows LREM: a positive count removes from the head, a negative count from the
            // tail, and 0 removes every match. For example count 2 on [a,b,a,a] removes the first
            // two "a" and returns 2.
            return redisTemplate.opsForList().remove(StringUtil.getUnitRedisKey(key), count, value);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }
    
    /**
     * 获取一行数据
     * @param key
     * @param dict
     * @param callback
     * @return
     */
    public JSONObject getValueObject(String key,IContextDictionary dict,DatabaseCallback<DataRow> callback) {
    	return getValueObject(key,dict,callback,null);
    }
    
	/**
	 * 获取表数据
	 * @param key
	 */
    public JSONArray getValue(String key,IContextDictionary dict,DatabaseCallback<DataRowCollections> callback) {
    	return getValue(key,dict,callback,null);
    }
    
    /**
     * 获取表的一行数据
     * @param key
     * @param dict
     * @param callback
     * @param columnConfig
     * @return
     */
    public JSONObject getValueObject(String key,IContextDictionary dict,DatabaseCallback<DataRow> callback,Map<String, String> columnConfig) {
    	// Cache-aside read of one row: the unit-converted key is checked first, and the callback
    	// runs only on a miss.
    	Object json = get(key);
    	JSONObject rowJson = null;
    	if(json == null){
    		DataRow dr = callback.getData(dict);
        	rowJson = JSONUtil.dataRow2json(dr,columnConfig);
    		// A null row is stored as an empty string. That empty string is not null, so later
    		// calls take the else branch and do not query the database again until the key is
    		// removed. The value is written without an expiry.
    		String str = "";
    		if(rowJson != null){
    			str = rowJson.toJSONString();
    		}
    		set(key, str);
        }else{
        	// A hit is parsed from the stored JSON text with toString.
        	rowJson = JSONUtil.str2json(json.toString());
        }
    	
    	return rowJson;
    }
    
    /**
     * 获取表数据
     * @param key redis的key
     * @param dict dict
     * @param callback 回调函数
     * @return JSONArray
     */
    public JSONArray getValue(String key,IContextDictionary dict,DatabaseCallback<DataRowCollections> callback,Map<String, String> columnConfig) {
    	Object json = null;
    	// String.valueOf turns a missing "prefix" entry into "null". Only the text "false"
    	// switches off key conversion on the read and on the write.
    	boolean prefix = columnConfig == null || !"false".equals(String.valueOf(columnConfig.get("prefix")));
    	if(!prefix){
        	json = get(false,key);
        }else{
        	json = get(key);
        }

    	JSONArray array = null;
    	// On a miss the rows are loaded and stored as JSON array text under the same prefix choice
    	// used for the read, so the write lands on the key that was just looked up.
    	if(json == null){
    		DataRowCollections drc = callback.getData(dict);
        	array = JSONUtil.dataRows2json(drc,columnConfig);
    		String str = "";
    		if(array != null){
    			str = array.toJSONString();
    		}
    		set(prefix, key, str);
        }else{
        	array = JSONUtil.str2array(json.toString());
        }
    	
    	return array;
    }
    
    public Map<Object, Object> getMapValue(String key, DatabaseCallback<DataRowCollections> callback, String primaryColumn, Map<String, String> columnConfig) {
		// 首先判断当前组织下是否存在该表
		Map<Object, Object> dataMap = hmget(key);
    	// 缓存中没有时查询数据库
		if (dataMap == null || dataMap.isEmpty()) {
			// The callback is given a null dictionary. Each row's primaryColumn value becomes a
			// hash field whose value is the row as JSON text.
			DataRowCollections drc = callback.getData(null);
			JSONArray array = JSONUtil.dataRows2json(drc, columnConfig);
			Map<Object, Object> map = new HashMap<Object, Object>();
			// A null array gives an empty map, which is then written and returned. Rows with the
			// same primary value overwrite each other, so the last one wins.
			for (int i = 0; array != null && i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String primaryCol = JSONUtil.getString(obj, primaryColumn);
				map.put(primaryCol, JSONUtil.json2str(obj));
			}
			// The converted key is written through hmset, so the write passes hmsetValue and its
			// cache-removal annotation.
			hmset(key, map);
			dataMap = map;
		}
		return dataMap;
	}
    
    public JSONObject getMapValue(String key,IContextDictionary dict,DatabaseCallback<DataRowCollections> callback, String primaryKey, String primaryColumn,Map<String, String> columnConfig) {
		// 首先判断当前组织下是否存在该表
		boolean allDivide = "3".equals(SystemConfig.SAAS_SYSTEM_MODE);
		Object value = null;
		
		// With SAAS_SYSTEM_MODE "3" the hash lives under the current unit's converted key.
		// Otherwise it is kept unconverted under the root unit id, "-" and the key, for example
		// "root-dict" for root id "root" and key "dict".
		if (allDivide) {
			value = hget(key, primaryKey);
		} else {
			value = hget(false,SuperKit.getRootUnitId() + "-" + key, primaryKey);
		}
    	// 缓存中没有时查询数据库
		if (value != null && StringUtil.isNotEmpty(value.toString())) {
			return JSONUtil.str2json(value.toString());
		} else {
			// When the single-field lookup finds nothing or an empty string, the whole hash is
			// read through hmget(key), which always uses the converted key.
			Map<Object, Object> dataMap = hmget(key);
			JSONObject resultObject = null;
			// An empty or missing hash causes a reload from the database. The new map is stored
			// under the key chosen by the same mode test as the first lookup.
			if (dataMap == null || dataMap.isEmpty()) {
				DataRowCollections drc = callback.getData(dict);
				JSONArray array = JSONUtil.dataRows2json(drc,columnConfig);
				Map<Object,Object> map = new HashMap<Object,Object>();
				for(int i=0; array != null && i<array.size(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String primaryCol = JSONUtil.getString(obj, primaryColumn);
					map.put(primaryCol, JSONUtil.json2str(obj));
				}
				if(allDivide) {
					hmset(key,map);
				}else {
					hmset(false, SuperKit.getRootUnitId() + "-"+ key, map);
				}
				// The requested row is taken from the map just built, so the caller gets its
				// answer without a second Redis read.
				value = map.get(primaryKey);
			}else {
				value = dataMap.get(primaryKey);
			}
			if(value != null) {
				resultObject = JSONUtil.str2json(value.toString());
			}
			return resultObject;
		}
	}
    
    /**
     * 缓存数据库的数据
     * @param tableName 表名
     * @param primaryKey 主键
     * @return JSONObject
     */
    public JSONObject getTableRow(String tableName,String primaryKey) {
    	return getTableRow(tableName, null, null, primaryKey);
    }
    
    /**
     * 缓存数据库的数据
     * @param tableName 表名
     * @param strSql sql
     * @param params 参数
     * @param primaryKey 主键
     * @return JSONObject
     */
    public JSONObject getTableRow(String tableName,String strSql,ParameterCollection params,String primaryKey) {
    	Map<String, String> columnConfig = new HashMap<>();
    	columnConfig.put("autoCamelCase", Boolean.toString(true));
		return getTableRow(tableName, strSql,params,primaryKey,columnConfig);
    }
    
    public JSONObject getTableRow(String tableName,String strSql,ParameterCollection params,String primaryKey,Map<String, String> columnConfig) {
    	Assert.notNull(tableName);
    	// Locale.ENGLISH keeps the lowercasing independent of the server's default locale, so a
    	// name such as "ITEM" always becomes "item".
    	String elemsKey = tableName.toLowerCase(Locale.ENGLISH);
    	
    	// Rows are keyed by their "id" column, and primaryKey picks which row is returned. Without
    	// a custom SQL statement the whole table is selected.
    	return getMapValue(elemsKey, null, new DatabaseCallback<DataRowCollections>(){
			@Override
			public DataRowCollections getData(IContextDictionary dict) {
				String sql = null;
				if(StringUtil.isEmpty(strSql)){
					 sql = "select * from " + tableName;
				}else{
					sql = strSql;
				}
				
				return getElementsImpl(sql,params);
			}
		}, primaryKey,"id",columnConfig);
    }
    
    /**
	 * 根据表名，获取表中所有数据
	 * @param tableName
	 * @return
	 */
	public Map<Object, Object> getTableMap(String tableName) {
		Assert.notNull(tableName);
    	// The cache key is the lowercased table name, which is the same hash key getTableRow uses
    	// for that table, so both share one cached hash.
    	String elemsKey = tableName.toLowerCase(Locale.ENGLISH);
    	Map<String, String> columnConfig = new HashMap<>();
    	columnConfig.put("autoCamelCase", Boolean.toString(true));
    	return getMapValue(elemsKey, new DatabaseCallback<DataRowCollections>(){
			@Override
			public DataRowCollections getData(IContextDictionary dict) {
				String sql = "select * from " + tableName;
				return getElementsImpl(sql,null);
			}
		}, "id",columnConfig);
	}
	
    /**
     * 缓存数据库的数据
     * @param tableName 表名
     * @return JSONArray
     */
    public JSONArray getTable(String tableName) {
    	return getTable(tableName, null, null);
    }
    
	/**
	 * 缓存数据库的数据
	 * @param key
	 * @param tableName 表名
	 * @return
	 */
	public JSONArray getTable(String key,String tableName) {
		// The empty SQL string makes the loader fall back to selecting the whole table.
		return getTable(key,tableName, "",null);
	}

    /**
     * 缓存数据库的数据
     * @param tableName 表名
     * @param strSql sql
     * @param params 参数
     * @return JSONArray
     */
    public JSONArray getTable(String tableName,String strSql,ParameterCollection params) {
		return getTable(null,tableName, strSql,params);
    }
    /**
     * 缓存数据库的数据
     * @param key
     * @param tableName 表名
     * @param strSql sql
     * @param params 参数
     * @return JSONArray
     */
    public JSONArray getTable(String key,String tableName,String strSql,ParameterCollection params) {
    	Assert.notNull(tableName);
    	
    	String elemsKey = null;
    	// An explicit key overrides the default key, which is the lowercased table name, so two
    	// different queries on one table can be cached apart.
    	if(StringUtil.isNotEmpty(key)) {
    		elemsKey = key;
    	}else {
    		elemsKey = tableName.toLowerCase(Locale.ENGLISH);
    	}
    	
    	Map<String, String> columnConfig = new HashMap<>();
    	columnConfig.put("autoCamelCase", Boolean.toString(true));
    	String sql = null;
    	// A null or empty SQL statement selects every row of the table. Otherwise strSql is run as
    	// given, with params.
    	if(StringUtil.isEmpty(strSql)){
			 sql = "select * from " + tableName;
		}else{
			sql = strSql;
		}
    	return getTable(elemsKey,sql, params, columnConfig);
    }

    public JSONArray getTable(String key,String strSql,ParameterCollection params,Map<String, String> columnConfig) {
    	// The loader runs only when getValue finds no cached text. The null dictionary is passed
    	// through to it unused.
    	return getValue(key, null, new DatabaseCallback<DataRowCollections>(){
			@Override
			public DataRowCollections getData(IContextDictionary dict) {
				return getElementsImpl(strSql,params);
			}
    	},columnConfig);
    }

    public DataType getType(String key) {
    	return getType(true,key);
    }
    
    public DataType getType(boolean prefix,String key) {
    	if(prefix) {
    		key = StringUtil.getUnitRedisKey(key);
    	}
    	// Returns the Redis type of the key, such as string or hash. The connection is not unbound
    	// here.
    	return redisTemplate.type(key);
    }
    
    private DataRowCollections getElementsImpl(String strSql,ParameterCollection params) {
    	Sql sql = new Sql(strSql);
          
         if(params != null){
        	 sql.setParameters(params);
         }
         // Runs the statement as XQL through DBManager. Parameters are attached only when given.
         sql.setCommandType(CommandType.XQL);
          
         DataTable dt = DBManager.getDataTable(sql);
         DataRowCollections drc = null;
         // A null table from DBManager yields null rows, which the callers' JSON conversion
         // receives as-is.
         if(dt != null){
         	drc = dt.getRows();
         }
         return drc;
    }
    
    public void rpush(String channel,Object message) {
    	// The channel is used as a raw list key with no conversion and no unbind, and the message
    	// is appended at the tail.
    	redisTemplate.opsForList().rightPush(channel, message);  
    }

	/**
	 * 从集合中删除
	 * @param key
	 * @param value
	 * @return
	 */
	public Long sDel(String key,Object value) {
        try {
        	SetOperations<String, Object> set = redisTemplate.opsForSet();
            // Unlike setRemove, the key is used without unit conversion. The value is wrapped so
            // that it counts as one member.
            return set.remove( key , new Object[]{value});
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0L;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }
	
	
	/**
	 * 向集合中添加
	 * @param key
	 * @param value
	 * @return
	 */
	public Long sAdd(String key,Object value) {
        try {
        	SetOperations<String, Object> set = redisTemplate.opsForSet();
            // Uses the raw key, unlike sSet. Returns 1 for a new member and 0 when it was already
            // present or the call failed.
            return set.add( key , new Object[]{value});
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0L;
        }finally{
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
    }
    
	/**
	 * 获取客户端信息-服务本身获取连接数
	 */
	public List<RedisClientInfo> getClientList() {
		try {
			// Returns the server's CLIENT LIST as parsed entries, or null when the call throws.
			return redisTemplate.getClientList();
		} catch (Exception e) {
			logger.info(e.getMessage());
			return null;
		} finally {
			RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
		}
	}
	
}
