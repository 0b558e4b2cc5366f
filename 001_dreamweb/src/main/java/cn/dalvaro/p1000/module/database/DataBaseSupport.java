/*
 * Binds the user's unit ID as the thread's DataBaseContext, or clears the binding when the user is
 * null.
 */
package cn.dalvaro.p1000.module.database;

import cn.dalvaro.p1000.module.database.context.DataBaseContext;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import org.springframework.stereotype.Component;

/**
 * 按用户设置当前线程的单位（租户）
 */
@Component
public class DataBaseSupport {

	/** 当前线程使用用户所在单位；没有用户时解除 */
	public void setCurrentThreadConnectionKey(User user) {
		DataBaseContext.set(user == null ? null : new DataBaseContext(user.getUnitId()));
	}
}
