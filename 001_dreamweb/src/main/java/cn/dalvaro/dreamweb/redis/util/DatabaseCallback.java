package cn.dalvaro.dreamweb.redis.util;

import xsf.IContextDictionary;

/**
 * 数据库查询数据后，缓存数据的接口
 * @param <T> 返回的数据类型
 */
public interface DatabaseCallback<T> {
    /**
     * Implementations load the data using the given dictionary; the returned object is what gets
     * cached.
     */
    public T getData(IContextDictionary localDictionary);
}
