package cn.dalvaro.p1000.flow.service;

import cn.dalvaro.p1000.flow.entity.FlowNode;
import cn.dalvaro.p1000.flow.entity.FlowNodeInfoList;

/**
 * 流程节点扩展信息（体系说明、版本）
 */
public interface FlowNodeExtendService {

	/**
	 * 体系说明条数
	 *
	 * @param flowId 流程ID
	 * @param nodeId 节点ID，为空时统计整个流程
	 */
	int queryNodeSystemExplainCount(String flowId, String nodeId);

	/**
	 * 节点在单位下最新流程版本中的对应节点
	 *
	 * @return 对应节点，没有时为 null
	 */
	FlowNode queryNodeNewInfo(String nodeId, String moduleId, String unitId);

	/**
	 * 节点的体系说明
	 */
	FlowNodeInfoList queryNodeSystemExplainInfo(String flowId, String nodeId);
}
