/*
 * Caches the G_CONFIG code-to-value pairs in a static map. Before initSystemConfig runs, getString
 * queries one missing key at a time and caches hits. After the full load the map is complete:
 * misses return null without touching the database. initSystemConfig calls SystemConfig.init last,
 * so reloading configuration also reinitializes it.
 */
package cn.dalvaro.p1000.config;

import cn.dalvaro.dreamweb.init.SystemConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataTable;
import xsf.data.Sql;

/**
 * 系统配置：G_CONFIG表 CONFIG_CODE -> CONFIG_VALUE，缓存在内存中
 */
public class DBConfig {
	private static Logger logger = LoggerFactory.getLogger(DBConfig.class);

	/** 已加载的配置 */
	private static volatile Map<String, String> configs = new ConcurrentHashMap<String, String>();

	/** 是否已整表加载：加载后缓存中没有的编码即为未配置 */
	private static volatile boolean loaded = false;

	private DBConfig() {
	}

	/**
	 * 配置值，未配置时为null
	 */
	public static String getString(String key) {
		if (key == null) {
			return null;
		}
		String value = configs.get(key);
		// Once the table is loaded, a null from the map means the code is not in the table, so no
		// query is made.
		if (value != null || loaded) {
			return value;
		}
		Sql sql = new Sql("SELECT CONFIG_VALUE FROM G_CONFIG WHERE CONFIG_CODE = ?");
		sql.addParameter("CONFIG_CODE", key);
		value = DBManager.getFieldStringValue(sql);
		// Misses are not cached, so before the full load an absent key is queried again on every
		// call.
		if (value != null) {
			configs.put(key, value);
		}
		return value;
	}

	/**
	 * 启动时加载（或重新加载）全部系统配置，并初始化依赖这些配置的SystemConfig字段
	 */
	public static void initSystemConfig() {
		DataTable dt = DBManager.getDataTable("SELECT CONFIG_CODE, CONFIG_VALUE FROM G_CONFIG");
		// The new set is built in a fresh map and installed with one volatile write, so readers
		// see either the old set or the complete new one. Rows with a null code or value are
		// dropped because ConcurrentHashMap rejects nulls.
		Map<String, String> map = new ConcurrentHashMap<String, String>();
		for (DataRow row : dt) {
			String code = row.getString("CONFIG_CODE");
			String value = row.getString("CONFIG_VALUE");
			if (code != null && value != null) {
				map.put(code, value);
			}
		}
		configs = map;
		loaded = true;
		logger.info("系统配置加载完成，共{}项", map.size());
		// Runs after configs and loaded are set, so any values it reads through getString come
		// from the new map.
		SystemConfig.init();
	}
}
