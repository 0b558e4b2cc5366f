package cn.dalvaro.p1000.module.configitem.service;

import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPris;

import com.alibaba.fastjson.JSONObject;

/**
 * 模块流程配置项：节点上的字段权限、节点绑定的表单
 */
public interface ConfigItemService {

	/**
	 * 按 pris 的模块、流程、节点填入各元数据的权限。节点的权限行以 JSON 数组缓存在
	 * Redis hash "flow-metadata-<moduleId>-<flowId>"（按单位前缀）的 nodeId 项中
	 */
	void loadContextFlowMetaPris(FlowMetaPris pris);

	/**
	 * 模块、流程、节点绑定的表单（formType "1" 电脑端，"2"、"3" 移动端）；没有绑定时为模块的默认表单
	 */
	String getFormId(String moduleId, String flowId, String nodeId, String formType, String unitId);

	/**
	 * 节点的表单设置：msgboxFormid、autohideClass、showScreen、isopenHandwrite ...；没有时为空对象
	 */
	JSONObject getFlowForm(String moduleId, String flowId, String nodeId, String unitId);
}
