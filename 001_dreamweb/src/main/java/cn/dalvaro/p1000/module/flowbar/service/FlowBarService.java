package cn.dalvaro.p1000.module.flowbar.service;

import cn.dalvaro.p1000.module.flowbar.entity.FlowBarEntity;

import java.util.List;

/**
 * 流程进度条
 */
public interface FlowBarService {

	/**
	 * 文档所在流程的步骤（按顺序），标明已办、当前和待办
	 *
	 * @param pk        文档主键
	 * @param status    文档状态
	 * @param flowId    文档流程ID，新建文档为空
	 * @param nodeId    当前节点ID
	 * @param isNewFlag 新建文档为 "1"
	 * @param moduleId  模块ID
	 */
	List<FlowBarEntity> flowBar(String pk, String status, String flowId, String nodeId, String isNewFlag,
			String moduleId);
}
