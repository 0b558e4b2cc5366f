/*
 * Answers per-node configuration questions by combining ConfigItemDao queries with fallbacks.
 * Field permissions are read through a Redis hash cache and sorted into FlowMetaPris scopes. The
 * form ID falls back to the module's default form, and the form settings come back as a JSON
 * object.
 */
package cn.dalvaro.p1000.module.configitem.service.impl;

import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.p1000.module.configitem.dao.ConfigItemDao;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPri;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPris;
import cn.dalvaro.p1000.module.configitem.service.ConfigItemService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import xsf.data.DataRow;

@Service
public class ConfigItemServiceImpl implements ConfigItemService {

	@Autowired
	private ConfigItemDao configItemDao;

	@Autowired
	private XFormDao xformDao;

	@Autowired
	private RedisUtil redisUtil;

	@Override
	public void loadContextFlowMetaPris(FlowMetaPris pris) {
		// A missing flow or node becomes "0", and the same value is used for both the cache key
		// and the database query.
		String flowId = StringUtil.hasLength(pris.getFlowId()) ? pris.getFlowId() : "0";
		String nodeId = StringUtil.hasLength(pris.getNodeId()) ? pris.getNodeId() : "0";
		// 与 flow-button 一样：一个模块流程一个 hash，每个节点一项；缓存无法解析时重新读库
		String key = "flow-metadata-" + pris.getModuleId() + "-" + flowId;
		JSONArray rows = null;
		Object cached = redisUtil.hget(key, nodeId);
		if (cached != null) {
			rows = JSONUtil.str2array(cached.toString());
		}
		// Reached when the hash field is absent or str2array yields null; the freshly read rows
		// overwrite the field, so later calls read them from Redis.
		if (rows == null) {
			rows = JSONUtil.dataRows2json(configItemDao.getFlowMetaDatas(pris.getModuleId(), flowId, nodeId));
			redisUtil.hset(key, nodeId, rows.toJSONString());
		}
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			FlowMetaPri pri = new FlowMetaPri(row);
			String fmetaId = JSONUtil.getString(row, "fmeta_id");
			// A row with an fmeta_id goes into that subform's scope and any other row into pris
			// itself. A repeated meta_id within one scope keeps the later row.
			FlowMetaPris scope = StringUtil.hasLength(fmetaId) ? pris.subFlowMetaPris(fmetaId) : pris;
			scope.getFlowMetas().put(pri.getMetaId(), pri);
		}
	}

	@Override
	public String getFormId(String moduleId, String flowId, String nodeId, String formType, String unitId) {
		DataRow row = configItemDao.getFlowForm(moduleId, flowId, nodeId, formType, unitId);
		String formId = row == null ? null : row.getString("FORM_ID");
		// Covers both cases: no binding row at all, and a row whose FORM_ID is empty.
		if (StringUtil.isEmpty(formId)) {
			formId = xformDao.getDefaultXFormIdByModuleId(moduleId);
		}
		return formId;
	}

	@Override
	public JSONObject getFlowForm(String moduleId, String flowId, String nodeId, String unitId) {
		// Only flowId is defaulted to "0"; nodeId is passed as given, and a null form type adds no
		// FORM_TYPE filter.
		DataRow row = configItemDao.getFlowForm(moduleId, StringUtil.hasLength(flowId) ? flowId : "0", nodeId, null,
				unitId);
		return row == null ? new JSONObject() : JSONUtil.dataRow2json(row, true);
	}
}
