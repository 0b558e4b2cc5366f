/*
 * Mutable holder of a node id and the id of its flow; the no-argument constructor leaves both
 * null.
 */
package cn.dalvaro.p1000.flow.entity;

/**
 * 流程节点
 */
public class FlowNode {

	private String nodeId;

	private String flowId;

	public FlowNode() {
	}

	public FlowNode(String nodeId, String flowId) {
		this.nodeId = nodeId;
		this.flowId = flowId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}
}
