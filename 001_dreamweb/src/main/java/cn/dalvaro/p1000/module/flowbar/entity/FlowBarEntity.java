/*
 * One step of a flow progress bar: a node's ID and name plus a state such as the constants below,
 * all set only in the constructor.
 */
package cn.dalvaro.p1000.module.flowbar.entity;

/**
 * 流程进度条的一个步骤
 */
public class FlowBarEntity {

	public static final String STATE_DONE = "done";
	public static final String STATE_CURRENT = "current";
	public static final String STATE_TODO = "todo";

	private String nodeId;

	private String nodeName;

	/**
	 * done / current / todo
	 */
	private String state;

	public FlowBarEntity(String nodeId, String nodeName, String state) {
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.state = state;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getState() {
		return state;
	}
}
