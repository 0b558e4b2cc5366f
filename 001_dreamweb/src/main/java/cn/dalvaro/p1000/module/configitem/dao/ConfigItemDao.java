package cn.dalvaro.p1000.module.configitem.dao;

import xsf.data.DataRow;
import xsf.data.DataRowCollections;

/**
 * 模块流程配置项
 */
public interface ConfigItemDao {

	/**
	 * 模块在流程单位 flowUnitId（为空时为 unitId）下最新版本的流程；没有时为 null
	 */
	String getFirstFlowId(String moduleId, String unitId, String flowUnitId);

	/**
	 * 流程节点上各元数据的权限（G_FLOW_METADATA）
	 */
	DataRowCollections getFlowMetaDatas(String moduleId, String flowId, String nodeId);

	/**
	 * 流程节点绑定的表单及其设置（G_FLOW_FORM），formType 为空时取第一种；没有时为 null
	 */
	DataRow getFlowForm(String moduleId, String flowId, String nodeId, String formType, String unitId);
}
