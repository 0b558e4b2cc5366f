/*
 * Loads the platform default buttons for one module type from G_BUTTON and keeps them in Redis,
 * passing the database query to RedisUtil as the loader for that cache entry.
 */
package cn.dalvaro.p1000.module.common.dao.impl;

import cn.dalvaro.dreamweb.redis.constant.RedisConstant;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.p1000.module.common.dao.CommonDao;

import com.alibaba.fastjson.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import xsf.data.DBManager;
import xsf.data.Sql;

@Repository
public class CommonDaoImpl implements CommonDao {

	@Autowired
	private RedisUtil redisUtil;

	@Override
	public JSONArray getDefaultButtonArray(final int moduleType) {
		// Each module type gets its own entry: module type 2 gives the DEFAULT_FORM_BUTTON
		// constant followed by "-2".
		return redisUtil.getValue(RedisConstant.DEFAULT_FORM_BUTTON + "-" + moduleType, null, dict -> {
			// ID and PARAMETER are each selected a second time, as BUTTON_ID and BPARAMETER. Rows
			// with ROWSTATE of -1 or lower are excluded, and the rest come back in SHOWORDER.
			Sql sql = new Sql("SELECT B.ID,B.BUTTON_NAME NAME,B.ACTION,B.ICON PIC,B.TIP HELPTIP,B.PARAMETER,B.SHOW_CONDITION,"
					+ "B.BUTTON_STYLE,B.BUTTON_STYLE_TEXT,B.BUTTON_POSITION,B.BUTTON_POSITION_TEXT,B.IS_SELF_ENABLE,"
					+ "B.PERMISSION,B.SHOWORDER,B.ID BUTTON_ID,B.IS_COMMON_USE,B.USE_CASE,B.PARAMETER BPARAMETER,"
					+ "B.DEFAULT_POSITION FROM G_BUTTON B WHERE B.IS_DEFAULT=1 AND B.MODULE_TYPE=? AND B.ROWSTATE>-1 "
					+ "ORDER BY B.SHOWORDER");
			sql.addParameter("MODULE_TYPE", moduleType);
			return DBManager.getDataTable(sql).getRows();
		});
	}
}
