/*
 * Reads node explanations and node versions from the flow tables. It counts explanation rows for a
 * flow or for one node. It finds the highest-version flow in a unit and module that contains a
 * given node id. It splits a node's explanation rows into remark and risk lists.
 */
package cn.dalvaro.p1000.flow.service.impl;

import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.flow.entity.FlowNode;
import cn.dalvaro.p1000.flow.entity.FlowNodeInfoList;
import cn.dalvaro.p1000.flow.service.FlowNodeExtendService;

import org.springframework.stereotype.Service;

import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataTable;
import xsf.data.Sql;

@Service
public class FlowNodeExtendServiceImpl implements FlowNodeExtendService {

	/**
	 * 体系说明类别：备注说明
	 */
	public static final String EXPLAIN_TYPE_MARK = "1";

	/**
	 * 体系说明类别：风险提示
	 */
	public static final String EXPLAIN_TYPE_RISK = "2";

	@Override
	public int queryNodeSystemExplainCount(String flowId, String nodeId) {
		Sql sql = new Sql();
		String strSql = "SELECT COUNT(*) FROM G_FLOW_NODE_EXPLAIN WHERE FLOW_ID = ?";
		sql.addParameter("FLOW_ID", flowId);
		// An empty node id counts every explanation row of the flow; for example, a null nodeId
		// leaves only the FLOW_ID condition.
		if (StringUtil.hasLength(nodeId)) {
			strSql += " AND NODE_ID = ?";
			sql.addParameter("NODE_ID", nodeId);
		}
		sql.setCommandText(strSql);
		return (int) DBManager.getFieldLongValue(sql);
	}

	@Override
	public FlowNode queryNodeNewInfo(String nodeId, String moduleId, String unitId) {
		// 节点在各版本中标识不变，取单位下含该节点的最新版本流程
		Sql sql = new Sql("SELECT N.ID, N.FLOW_ID FROM G_FLOW_NODE N INNER JOIN G_FLOW F ON F.ID = N.FLOW_ID "
				+ "WHERE N.ID = ? AND F.MODULE_ID = ? AND F.UNIT_ID = ? ORDER BY F.VERSION DESC");
		// All three conditions must match, so a node id from another unit or module gives null.
		sql.addParameter("ID", nodeId);
		sql.addParameter("MODULE_ID", moduleId);
		sql.addParameter("UNIT_ID", unitId);
		// The 0, 1 arguments with VERSION DESC make the first row returned the highest version.
		DataTable dt = DBManager.getDataTable(sql, 0, 1);
		if (dt == null || dt.getRowCount() == 0) {
			return null;
		}
		DataRow row = dt.getRow(0);
		return new FlowNode(row.getString("ID"), row.getString("FLOW_ID"));
	}

	@Override
	public FlowNodeInfoList queryNodeSystemExplainInfo(String flowId, String nodeId) {
		Sql sql = new Sql("SELECT EXPLAIN_TYPE, CONTENT FROM G_FLOW_NODE_EXPLAIN WHERE FLOW_ID = ? AND NODE_ID = ? "
				+ "ORDER BY SHOWORDER");
		sql.addParameter("FLOW_ID", flowId);
		sql.addParameter("NODE_ID", nodeId);
		FlowNodeInfoList info = new FlowNodeInfoList();
		DataTable dt = DBManager.getDataTable(sql);
		if (dt != null) {
			for (DataRow row : dt.getRows()) {
				String content = row.getString("CONTENT");
				// Rows with blank content are skipped in both lists.
				if (StringUtil.isEmpty(content)) {
					continue;
				}
				// Types other than 1 and 2 are ignored, and each list keeps SHOWORDER order.
				if (EXPLAIN_TYPE_MARK.equals(row.getString("EXPLAIN_TYPE"))) {
					info.getMarkContent().add(content);
				} else if (EXPLAIN_TYPE_RISK.equals(row.getString("EXPLAIN_TYPE"))) {
					info.getRiskContent().add(content);
				}
			}
		}
		// Never null: a null table or no rows yields two empty lists.
		return info;
	}
}
