/*
 * Prepares and submits operation logs. initEntity builds an entity reflectively and, for an
 * ActlogEntity, fills in its ID, time and client IP. send adds the user fields and passes the
 * entry to LogServiceUtil.
 */
package cn.dalvaro.p1000.module.logger.service.impl;

import cn.dalvaro.dreamweb.log.entity.ActlogEntity;
import cn.dalvaro.dreamweb.log.util.LogServiceUtil;
import cn.dalvaro.dreamweb.util.DateFormatUtil;
import cn.dalvaro.dreamweb.util.IpLocalUtil;
import cn.dalvaro.dreamweb.web.util.ContextHolderUtils;
import cn.dalvaro.p1000.module.logger.service.LoggerService;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import xsf.IContextDictionary;

/**
 * 操作日志：通过日志SDK提交到统一日志服务
 */
@Service
public class LoggerServiceImpl implements LoggerService {
	private Logger logger = LoggerFactory.getLogger(LoggerServiceImpl.class);

	@Override
	public <T> T initEntity(Class<T> entityClass) {
		T entity;
		try {
			// Needs an accessible no-argument constructor; any reflection failure becomes an
			// IllegalArgumentException that names the class.
			entity = entityClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("无法创建日志实体：" + entityClass.getName(), e);
		}
		if (entity instanceof ActlogEntity) {
			ActlogEntity log = (ActlogEntity) entity;
			log.setId(SuperKit.getUUID());
			log.setLogTime(DateFormatUtil.format(new Date(), DateFormatUtil.DATE_TIME_PATTERN));
			HttpServletRequest request = ContextHolderUtils.getRequest();
			// When no request is available, the IP stays unset.
			if (request != null) {
				log.setIp(IpLocalUtil.getIPAddress(request));
			}
		}
		return entity;
	}

	@Override
	public String prefixContent(User user) {
		// A null user gives an empty prefix; a user named A with login a gives "A(a)".
		return user == null ? "" : user.getUserName() + "(" + user.getLogName() + ")";
	}

	@Override
	public void send(ActlogEntity log, User user, IContextDictionary dictionary) {
		// A null user leaves the operator fields untouched.
		if (user != null) {
			log.setUserId(user.getId());
			log.setUserName(user.getUserName());
			log.setUnitId(user.getUnitId());
		}
		try {
			LogServiceUtil.insertLogs(log);
		} catch (RuntimeException e) {
			// 日志服务不可用时不影响业务
			logger.error("操作日志提交失败：" + log, e);
		}
	}
}
