/*
 * Provides a generic Redis data-access base over an injected RedisTemplate, covering plain values,
 * counters, hashes, sets and lists. Most operations first pass their key through getUnitRedisKey,
 * which rewrites String keys with StringUtil.getUnitRedisKey and leaves other key types alone.
 * They then call the matching template operation and, in a finally block, unbind any connection
 * bound to the current thread for the template's factory. Failure handling varies: many methods
 * catch any exception, log its message at info level and return false, 0, null or an empty
 * collection, while others let exceptions propagate. The timed write variants store the data first
 * and then call expire with the caller's original key.
 */
package cn.dalvaro.dreamweb.redis.dao;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.init.ApplicationContextListener;
import cn.dalvaro.dreamweb.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

import xsf.web.ui.xform.Array;

/**
 * 实现对某一类型的Redis操作，
 * 包括删除key ， 设置key的超时时间， 获取key超时时间， 检查key是否存在，设置值，获取值，hashSet，hash获取，set，list
 */
public abstract class AbstractBaseRedisDao<K, V, H> {
    /**
     * Logs under the ApplicationContextListener category rather than this class, so these messages
     * carry that logger's name and level.
     */
    private Logger logger = LoggerFactory.getLogger(ApplicationContextListener.class);

    /**
     * Filled by Spring field injection; setRedisTemplate can replace it, and every method reads it
     * on each call.
     */
    @Autowired
    protected RedisTemplate<K, V> redisTemplate;



    /**
     * 设置redisTemplate
     *
     * @param redisTemplate
     *            the redisTemplate to set
     */
    public void setRedisTemplate(RedisTemplate<K, V> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * 获取 RedisSerializer
     */
    protected RedisSerializer<String> getRedisSerializer() {
        // Hands out the template's String serializer, for subclasses that turn strings into raw
        // bytes themselves.
        return redisTemplate.getStringSerializer();
    }

    /**
     * 指定缓存失效时间
     * 
     * @param key
     *            键
     * @param time
     *            时间(秒)
     * @return success:true;failure:false
     */
    public boolean expire(K key, long time) {
        try {
        	key = getUnitRedisKey(key);
            // A time of zero or less leaves the key's TTL untouched but still reports true.
            if (time > 0) {
                redisTemplate.expire(key, time, TimeUnit.SECONDS);
            }
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 根据key 获取过期时间
     * 
     * @param key
     *            键 不能为null
     * @return 时间(秒) 返回-1代表为永久有效
     */
    public long getExpire(K key) {
        try {
            key = getUnitRedisKey(key);
            // Follows Redis TTL results in seconds: -1 for a key without expiry and -2 for a
            // missing key. Unlike expire, exceptions are not caught here.
            return redisTemplate.getExpire(key, TimeUnit.SECONDS);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 判断key是否存在
     * 
     * @param key
     *            键
     * @return true 存在 false不存在
     */
    public boolean hasKey(K key) {
        try {
        	key = getUnitRedisKey(key);
            // The Boolean result is unboxed; any exception is logged and reported as false, so a
            // connection failure looks like a missing key.
            return redisTemplate.hasKey(key);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 删除缓存
     * 
     * 传入一个key或者一个集合的key
     * 
     * @param key 键 可以传一个值 或多个
     */
    @SuppressWarnings("unchecked")
    public void del(K... key) {
        try {
            // A null or empty argument array does nothing. One key is deleted directly; two or
            // more are converted one by one and removed in a single delete call, e.g. ("a","b")
            // deletes the converted forms of both.
            if (key != null && key.length > 0) {
                if (key.length == 1) {
                    redisTemplate.delete(getUnitRedisKey(key[0]));
                } else {
                    List<K> redisKey = new Array() ;
                    for (K item : key) {
                    	redisKey.add(getUnitRedisKey(item));
					}
                    redisTemplate.delete(redisKey);
                }
            }
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 按key模式匹配删除缓存
     * @param key
     *            键
     */
    @Deprecated
    public void delPatter(K key){
        // Converts the pattern with the same rule as single keys, runs KEYS over the whole
        // keyspace and deletes every match. Matched keys come back from Redis already in stored
        // form, so they go to deleteKey unchanged.
        try {
            K newKey = this.getUnitRedisKey(key);
            Set<K> keys = redisTemplate.keys(newKey);
            deleteKey(keys);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }
    
    /**
     * 如果key存在 删除缓存
     * 
     * @param key
     *            键
     */
    public void deleteKey(Collection<K> key) {
        try {
            // Keys are passed on as given, without getUnitRedisKey, so callers must supply them in
            // their stored, converted form.
            redisTemplate.delete(key);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 普通缓存获取
     * 
     * @param key
     *            键
     * @return 值
     */
    public V get(K key) {
    	 // Converts the key before reading; use get(false, key) when the key is already in stored
    	 // form.
    	 return this.get(true, key);
    }
    
    /**
     * 普通缓存获取
     *
     * @param prefix 前缀
     * @param key
     *            键
     * @return 值
     */
    public V get(boolean prefix , K key) {
        try {
        	// With prefix false the key is read as given, which avoids converting a key a second
        	// time. A null key returns null without contacting Redis, since getUnitRedisKey passes
        	// null through.
        	if(prefix) {
        		key = getUnitRedisKey(key);
        	}
            return key == null ? null : redisTemplate.opsForValue().get(key);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 普通缓存放入
     * 
     * @param key
     *            键
     * @param value
     *            值
     * @return true成功 false失败
     */
    public boolean set(K key, V value) {
        try {
            // Stores the value without expiry; failures are logged and reported as false instead
            // of thrown.
            key = getUnitRedisKey(key);
            redisTemplate.opsForValue().set(key, value);
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }

    }

    /**
     * 普通缓存放入并设置时间
     * 
     * @param key
     *            键
     * @param value
     *            值
     * @param time
     *            时间(秒) time要大于0 如果time小于等于0 将设置无限期
     * @return true成功 false 失败
     */
    public boolean set(K key, V value, long time) {
    	 // Always converts the key, the same as get(K).
    	 return this.set(true, key , value , time);
    }
    
	/**
     * 普通缓存放入并设置时间
     *
     * @param prefix 前缀
     * @param key
     *            键
     * @param value
     *            值
     * @param time
     *            时间(秒) time要大于0 如果time小于等于0 将设置无限期
     * @return true成功 false 失败
     */
    public boolean set(boolean prefix , K key, V value, long time) {
        try {
        	if(prefix) {
        		key = getUnitRedisKey(key);
        	}
            // A positive time writes the value and its expiry together. Zero or a negative time
            // writes a plain SET, which in Redis also drops any TTL the key already had.
            if (time > 0) {
                redisTemplate.opsForValue().set(key, value, time, TimeUnit.SECONDS);
            } else {
                redisTemplate.opsForValue().set(key, value);
            }
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }

    }

    /**
     * 递增
     * 
     * @param key
     *            键
     * @param delta
     *            要增加几(大于0)
     */
    public long incr(K key, long delta) {
        try {
            key = getUnitRedisKey(key);
            // The check runs after the key is converted but inside the try, so the connection is
            // still unbound when it throws. A delta of 0 is accepted and returns the current
            // value.
            if (delta < 0) {
            	throw new GeneralServiceException(ErrorStatus.SERVER_REDIS_QUERY_FAILURE, "递增因子必须大于0");
            }
            // Redis INCRBY treats a missing key as 0, so incr("n", 5) on a new key returns 5. A
            // non-integer stored value makes the call throw, and that exception is not caught.
            return redisTemplate.opsForValue().increment(key, delta);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 递减
     * 
     * @param key
     *            键
     * @param delta
     *            要减少几(大于0)
     */
    public long decr(K key, long delta) {
        try {
            key = getUnitRedisKey(key);
            if (delta < 0) {
            	throw new GeneralServiceException(ErrorStatus.SERVER_REDIS_QUERY_FAILURE, "递减因子必须大于0");
            }
            // Implemented as an increment by the negated delta: a stored 10 with delta 3 becomes
            // 7. Results may go below zero; nothing here floors them.
            return redisTemplate.opsForValue().increment(key, -delta);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }
    
    /**
     * HashGet
     * 
     * @param key
     *            键 不能为null
     * @param item
     *            项 不能为null
     * @return 值
     */
    public V hget(K key, H item) {
        try {
            key = getUnitRedisKey(key);
            // The typed HashOperations view returns the value as V without a cast; a missing key
            // or field yields null.
            HashOperations<K, H, V> hops = redisTemplate.opsForHash();
            return hops.get(key, item);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 获取hashKey对应的所有键值
     * 
     * @param key
     *            键
     * @return 对应的多个键值
     */
    public Map<H, V> hmget(K key) {
        try {
            key = getUnitRedisKey(key);
            HashOperations<K, H, V> hos = redisTemplate.opsForHash();
            // Returns every field and value of the hash; a missing key gives an empty map.
            return hos.entries(key);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * HashSet
     * 
     * @param key
     *            键
     * @param map
     *            对应多个键值
     * @return true 成功 false 失败
     */
    public boolean hmset(K key, Map<H, V> map) {
        try {
            key = getUnitRedisKey(key);
            // Writes all map entries in one call; exceptions are reported as false.
            redisTemplate.opsForHash().putAll(key, map);
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * HashSet 并设置时间
     * 
     * @param key
     *            键
     * @param map
     *            对应多个键值
     * @param time
     *            时间(秒)
     * @return true成功 false失败
     */
    public boolean hmset(K key, Map<H, V> map, long time) {
        try {
            // The hash is written under the converted key, but expire receives the original key
            // because expire applies getUnitRedisKey itself. Expire reports its own failures as
            // false, and this method ignores that result, so it can return true even when no TTL
            // was set.
            redisTemplate.opsForHash().putAll(getUnitRedisKey(key), map);
            if (time > 0) {
                expire(key, time);
            }
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 向一张hash表中放入数据,如果不存在将创建
     * 
     * @param key
     *            键
     * @param item
     *            项
     * @param value
     *            值
     * @return true 成功 false失败
     */
    public boolean hset(K key, H item, V value) {
        try {
            key = getUnitRedisKey(key);
            // Creates the hash if it is absent and overwrites an existing field.
            redisTemplate.opsForHash().put(key, item, value);
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 向一张hash表中放入数据,如果不存在将创建
     * 
     * @param key
     *            键
     * @param item
     *            项
     * @param value
     *            值
     * @param time
     *            时间(秒) 注意:如果已存在的hash表有时间,这里将会替换原有的时间
     * @return true 成功 false失败
     */
    public boolean hset(K key, H item, V value, long time) {
        try {
            // Uses the same split as the timed hmset: the converted key for the write, the
            // original key for expire. The TTL belongs to the whole hash key, so it resets the
            // expiry shared by every field, not just this one.
            redisTemplate.opsForHash().put(getUnitRedisKey(key), item, value);
            if (time > 0) {
                expire(key, time);
            }
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 删除hash表中的值
     * 
     * @param key
     *            键 不能为null
     * @param item
     *            项 可以使多个 不能为null
     */
    public void hdel(K key, H... item) {
        try {
            key = getUnitRedisKey(key);
            // Removes each given field; absent fields are ignored, and the removed count is
            // discarded.
            redisTemplate.opsForHash().delete(key, item);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 判断hash表中是否有该项的值
     * 
     * @param key
     *            键 不能为null
     * @param item
     *            项 不能为null
     * @return true 存在 false不存在
     */
    public boolean hHasKey(K key, H item) {
        try {
            key = getUnitRedisKey(key);
            // The Boolean result is unboxed; exceptions propagate to the caller.
            return redisTemplate.opsForHash().hasKey(key, item);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * hash递增 如果不存在,就会创建一个 并把新增后的值返回
     * 
     * @param key
     *            键
     * @param item
     *            项
     * @param by
     *            要增加几(大于0)
     */
    public double hincr(K key, H item, double by) {
        // This method has no try block, so exceptions propagate. The increment takes a double
        // amount, creates the field from 0 when it is missing and returns the new value; no sign
        // check is made on by.
        RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        key = getUnitRedisKey(key);
        return redisTemplate.opsForHash().increment(key, item, by);
    }

    /**
     * hash递减
    * 
     * @param key
     *            键
     * @param item
     *            项
     * @param by
     *            要减少几(大于0)
     */
    public double hdecr(K key, H item, double by) {
        try {
            key = getUnitRedisKey(key);
            // Adds the negated amount: a field at 5.0 with by 1.5 becomes 3.5.
            return redisTemplate.opsForHash().increment(key, item, -by);
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    // ==========================================================set=======================================================

    /**
     * 根据key获取Set中的所有值
     * 
     * @param key
     *            键
     */
    public Set<V> sGet(K key) {
        try {
            key = getUnitRedisKey(key);
            // Returns all members; on any failure it returns the immutable empty set from
            // Collections.emptySet.
            return redisTemplate.opsForSet().members(key);
        } catch (Exception e) {
            logger.info(e.getMessage());
            return Collections.emptySet();
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 根据value从一个set中查询,是否存在
     * 
     * @param key
     *            键
     * @param value
     *            值
     * @return true 存在 false不存在
     */
    public boolean sHasKey(K key, V value) {
        try {
            key = getUnitRedisKey(key);
            // Membership test; failures are logged and reported as false.
            return redisTemplate.opsForSet().isMember(key, value);
        } catch (Exception e) {
            logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 将数据放入set缓存
     * 
     * @param key
     *            键
     * @param values
     *            值 可以是多个
     * @return 成功个数
     */
    @SuppressWarnings("unchecked")
    public long sSet(K key, V... values) {
        try {
            key = getUnitRedisKey(key);
            // Returns how many values were newly added: adding ("a","b") to a set that already
            // holds "a" returns 1. Errors return 0, so a failure and an all-duplicate call look
            // alike.
            return redisTemplate.opsForSet().add(key, values);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 将set数据放入缓存
     * 
     * @param key
     *            键
     * @param time
     *            时间(秒)
     * @param values
     *            值 可以是多个
     * @return 成功个数
     */
    public long sSetAndTime(K key, long time, V... values) {
        try {
            // The count is taken from the add call before expire runs; expire gets the original
            // key because it converts the key itself.
            Long count = redisTemplate.opsForSet().add(getUnitRedisKey(key), values);
            if (time > 0) {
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
     * 
     * @param key
     *            键
     */
    public long sGetSetSize(K key) {
        try {
            key = getUnitRedisKey(key);
            // A missing key has size 0, the same value a failure returns.
            return redisTemplate.opsForSet().size(key);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 移除值为value的
     * 
     * @param key
     *            键
     * @param values
     *            值 可以是多个
     * @return 移除的个数
     */
    @SuppressWarnings("unchecked")
    public long setRemove(K key, V... values) {
        try {
            key = getUnitRedisKey(key);
            // Returns the number of values actually removed; values that were not in the set do
            // not count.
            return redisTemplate.opsForSet().remove(key, values);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    // ===============================list=================================

    /**
     * 获取list缓存的内容
     * 
     * @param key
     *            键
     * @param start
     *            开始
     * @param end
     *            结束 0 到 -1代表所有值
     */
    public List<V> lGet(K key, long start, long end) {
        try {
            key = getUnitRedisKey(key);
            // Both indexes are inclusive, and negative ones count from the tail: 0,1 gives the
            // first two elements, 0,-1 the whole list. Failures return an immutable empty list.
            return redisTemplate.opsForList().range(key, start, end);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return Collections.emptyList();
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 获取list缓存的长度
     * 
     * @param key
     *            键
     */
    public long lGetListSize(K key) {
        try {
            key = getUnitRedisKey(key);
            // Length of the list; 0 for a missing key or a failure.
            return redisTemplate.opsForList().size(key);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 通过索引 获取list中的值
     * 
     * @param key
     *            键
     * @param index
     *            索引 index>=0时， 0 表头，1 第二个元素，依次类推；index<0时，-1，表尾，-2倒数第二个元素，依次类推
     */
    public Object lGetIndex(K key, long index) {
        try {
            key = getUnitRedisKey(key);
            // Returns null when the index lies outside the list, as well as on failure.
            return redisTemplate.opsForList().index(key, index);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return null;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 将list放入缓存
     * 
     * @param key
     *            键
     * @param value
     *            值
     */
    public boolean lSet(K key, V value) {
        try {
            key = getUnitRedisKey(key);
            // Appends to the tail, creating the list when it is absent.
            redisTemplate.opsForList().rightPush(key, value);
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 将list放入缓存
     * 
     * @param key
     *            键
     * @param value
     *            值
     * @param time
     *            时间(秒)
     */
    public boolean lSet(K key, V value, long time) {
        try {
            // Appends under the converted key, then sets the expiry through expire with the
            // original key, which expire converts itself.
            redisTemplate.opsForList().rightPush(getUnitRedisKey(key), value);
            if (time > 0) {
                expire(key, time);
            }
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 将list放入缓存
     * 
     * @param key
     *            键
     * @param value
     *            值
     */
    public boolean lSet(K key, List<V> value) {
        try {
            key = getUnitRedisKey(key);
            // Appends the elements in list order, so the first item of value ends up next to the
            // old tail.
            redisTemplate.opsForList().rightPushAll(key, value);
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 将list放入缓存
     * 
     * @param key
     *            键
     * @param value
     *            值
     * @param time
     *            时间(秒)
     */
    public boolean lSet(K key, List<V> value, long time) {
        try {
            // Appends in the same order as the untimed list variant; the expiry then covers the
            // whole list key.
            redisTemplate.opsForList().rightPushAll(getUnitRedisKey(key), value);
            if (time > 0) {
                expire(key, time);
            }
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 根据索引修改list中的某条数据
     * 
     * @param key
     *            键
     * @param index
     *            索引
     * @param value
     *            值
     */
    public boolean lUpdateIndex(K key, long index, V value) {
        try {
            key = getUnitRedisKey(key);
            // Redis rejects an index outside the list with an error; the exception is caught here
            // and reported as false.
            redisTemplate.opsForList().set(key, index, value);
            return true;
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return false;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }

    /**
     * 移除N个值为value
     * 
     * @param key
     *            键
     * @param count
     *            移除多少个
     * @param value
     *            值
     * @return 移除的个数
     */
    public long lRemove(K key, long count, V value) {
        try {
            key = getUnitRedisKey(key);
            // Follows LREM: a positive count removes matches from the head, a negative count from
            // the tail, and 0 removes every match; e.g. count 2 removes the first two matches.
            return redisTemplate.opsForList().remove(key, count, value);
        } catch (Exception e) {
        	logger.info(e.getMessage());
            return 0;
        } finally {
            RedisConnectionUtils.unbindConnection(redisTemplate.getConnectionFactory());
        }
    }
    
    /**
     * Only String keys are rewritten, using their toString value, and the result is cast back to K
     * unchecked; any other key type, and null, pass through unchanged.
     */
    private K getUnitRedisKey(K key) {
    	if(key instanceof String) {
    		return (K) StringUtil.getUnitRedisKey(key.toString());
    	}
    	return key;
    }
}
