package cn.dalvaro.p1000.module.common.dao;

import com.alibaba.fastjson.JSONArray;

/**
 * 公共数据
 */
public interface CommonDao {

	/**
	 * 平台默认按钮（G_BUTTON 中 IS_DEFAULT=1 且适用于 moduleType 的按钮），行的键与流程按钮相同（小写列名），
	 * 另有 id（G_BUTTON.ID）、default_position（1 前，2 后）、showorder
	 */
	JSONArray getDefaultButtonArray(int moduleType);
}
