/*
 * Looks up one user's personal value for a configuration code. Each call runs a parameterized
 * query with no caching, and the result is null when the user has no setting.
 */
package cn.dalvaro.p1000.config;

import org.springframework.stereotype.Component;

import xsf.data.DBManager;
import xsf.data.Sql;

/**
 * 个人配置：用户对系统配置项的个人设置（G_PERSONAL_CONFIG）
 */
@Component
public class DBPersonalConfig {

	/**
	 * 用户的个人配置值，未设置时为null
	 */
	public String getString(String userId, String key) {
		Sql sql = new Sql("SELECT CONFIG_VALUE FROM G_PERSONAL_CONFIG WHERE USER_ID = ? AND CONFIG_CODE = ?");
		sql.addParameter("USER_ID", userId);
		sql.addParameter("CONFIG_CODE", key);
		return DBManager.getFieldStringValue(sql);
	}
}
