/*
 * Serializable query parameters for mobile attachment lookups. Module, flow and node identify the
 * permission context. The record key is carried in two separately set fields, info_id and infoId,
 * which nothing here keeps in step.
 */
package cn.dalvaro.mobile.p1000.module.attachment.entity;

import java.io.Serializable;

/**
 * 移动端附件查询条件
 */
public class Attachment implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across recompilations that keep
	 * the fields compatible.
	 */
	private static final long serialVersionUID = -5326187437406297611L;

	private String moduleId;
	private String flowId;
	private String nodeId;
	/** 记录主键（列名形式） */
	private String info_id;
	/** 记录主键 */
	private String infoId;

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
}
