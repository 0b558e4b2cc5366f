package cn.dalvaro.p1000.flow.dao;

import cn.dalvaro.p1000.flow.entity.FlowNode;

/**
 * 流程数据访问
 */
public interface FlowDao {

	/**
	 * 取流程的拟稿（起始）节点
	 *
	 * @param flowId   流程ID
	 * @param moduleId 模块ID
	 * @return 拟稿节点，没有时为 null
	 */
	FlowNode getDraftNodeByFlowIdAndModuleId(String flowId, String moduleId);
}
