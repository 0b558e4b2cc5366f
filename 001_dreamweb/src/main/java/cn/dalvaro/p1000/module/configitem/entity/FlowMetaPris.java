/*
 * Holds a map from metadata key to FlowMetaPri for one module, flow and node. It also holds one
 * nested FlowMetaPris per subform scope, which shares the same module, flow, node and dictionary.
 * The loader fills both by writing into the live maps, and insertion order is kept, so iteration
 * follows load order.
 */
package cn.dalvaro.p1000.module.configitem.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import xsf.IContextDictionary;

/**
 * 一个模块、流程、节点上各元数据的权限，键为元数据标识（"opinion" 为意见，"attach" 开头为附件）；
 * 子表单元数据的权限按子表单标识另存。由 ConfigItemService.loadContextFlowMetaPris 填充
 */
public class FlowMetaPris {

	private final String moduleId;

	private final String flowId;

	private final String nodeId;

	private final IContextDictionary dict;

	private final Map<String, FlowMetaPri> flowMetas = new LinkedHashMap<>();

	private final Map<String, FlowMetaPris> subFlowMetaPris = new LinkedHashMap<>();

	public FlowMetaPris(String moduleId, String flowId, String nodeId, IContextDictionary dict) {
		this.moduleId = moduleId;
		this.flowId = flowId;
		this.nodeId = nodeId;
		this.dict = dict;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getFlowId() {
		return flowId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public IContextDictionary getDict() {
		return dict;
	}

	/**
	 * Returns the field itself, so writes through it change this object.
	 */
	public Map<String, FlowMetaPri> getFlowMetas() {
		return flowMetas;
	}

	public FlowMetaPri getFlowMetaPri(String metaKey) {
		return flowMetas.get(metaKey);
	}

	/** 子表单的权限；没有时为 null */
	public FlowMetaPris getSubFlowMetaPri(String subformScope) {
		return subFlowMetaPris.get(subformScope);
	}

	/** 子表单的权限，没有时新建 */
	public FlowMetaPris subFlowMetaPris(String subformScope) {
		// Repeated calls with the same scope return the same child, so all rows for one subform
		// collect in one place.
		return subFlowMetaPris.computeIfAbsent(subformScope, k -> new FlowMetaPris(moduleId, flowId, nodeId, dict));
	}
}
