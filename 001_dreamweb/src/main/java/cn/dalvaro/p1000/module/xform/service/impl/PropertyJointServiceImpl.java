/*
 * Loads a form's property-joint rules from G_PROPERTY_JOINT ordered by SHOWORDER then ID, converts
 * the rows to JSON through JSONUtil, and replaces each joinContent string with its parsed JSON
 * value when parsing succeeds.
 */
package cn.dalvaro.p1000.module.xform.service.impl;

import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.xform.service.PropertyJointService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.springframework.stereotype.Service;

import xsf.data.DBManager;
import xsf.data.Sql;

@Service
public class PropertyJointServiceImpl implements PropertyJointService {

	/**
	 * 每条规则：{id, metaId（触发的元数据）, joinContent（联动内容，JSON 时已解析）}
	 */
	@Override
	public JSONArray getFormPropertyJoinItems(String formId) {
		Sql sql = new Sql("SELECT ID,META_ID,JOIN_CONTENT FROM G_PROPERTY_JOINT WHERE FORM_ID=? ORDER BY SHOWORDER,ID");
		sql.addParameter("FORM_ID", formId);
		JSONArray items = JSONUtil.dataRows2json(DBManager.getDataTable(sql).getRows(), true);
		// Empty or unparsable content keeps its original string, so consumers must accept either a
		// string or a parsed JSON value.
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			String content = item.getString("joinContent");
			if (StringUtil.hasLength(content)) {
				try {
					item.put("joinContent", JSON.parse(content));
				} catch (Exception e) {
					// 不是 JSON 时保留原文
				}
			}
		}
		return items;
	}
}
