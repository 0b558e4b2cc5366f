package cn.dalvaro.p1000.module.logger.service;

import cn.dalvaro.dreamweb.log.entity.ActlogEntity;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import xsf.IContextDictionary;

/**
 * 操作日志
 */
public interface LoggerService {

	/**
	 * 创建日志实体，并填好主键、时间和客户端IP
	 */
	<T> T initEntity(Class<T> entityClass);

	/**
	 * 日志内容的开头：姓名(登录名)
	 */
	String prefixContent(User user);

	/**
	 * 填写操作人并提交到统一日志服务
	 */
	void send(ActlogEntity log, User user, IContextDictionary dictionary);
}
