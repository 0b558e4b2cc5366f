/*
 * Collects a node's explanation texts in two lists, remarks and risk notes. The getters return the
 * lists themselves, which FlowNodeExtendServiceImpl fills directly.
 */
package cn.dalvaro.p1000.flow.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点体系说明：备注说明和风险提示
 */
public class FlowNodeInfoList {

	/**
	 * 备注说明
	 */
	private List<String> markContent = new ArrayList<>();

	/**
	 * 风险提示
	 */
	private List<String> riskContent = new ArrayList<>();

	public List<String> getMarkContent() {
		return markContent;
	}

	public List<String> getRiskContent() {
		return riskContent;
	}
}
