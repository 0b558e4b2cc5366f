/*
 * Finds a flow's draft node. It joins nodes to their flow, keeps type-1 nodes of the given flow
 * whose flow belongs to the given module, and returns the first by SHOWORDER. The result is a
 * FlowNode with only id and flow id, or null when no node matches.
 */
package cn.dalvaro.p1000.flow.dao.impl;

import cn.dalvaro.p1000.flow.dao.FlowDao;
import cn.dalvaro.p1000.flow.entity.FlowNode;

import org.springframework.stereotype.Repository;

import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataTable;
import xsf.data.Sql;

@Repository
public class FlowDaoImpl implements FlowDao {

	/**
	 * 节点类别：拟稿节点
	 */
	public static final String NODE_TYPE_DRAFT = "1";

	@Override
	public FlowNode getDraftNodeByFlowIdAndModuleId(String flowId, String moduleId) {
		Sql sql = new Sql("SELECT N.ID, N.FLOW_ID FROM G_FLOW_NODE N INNER JOIN G_FLOW F ON F.ID = N.FLOW_ID "
				+ "WHERE N.FLOW_ID = ? AND F.MODULE_ID = ? AND N.NODE_TYPE = ? ORDER BY N.SHOWORDER");
		sql.addParameter("FLOW_ID", flowId);
		sql.addParameter("MODULE_ID", moduleId);
		sql.addParameter("NODE_TYPE", NODE_TYPE_DRAFT);
		// Several draft nodes are possible; only the lowest SHOWORDER row is used.
		DataTable dt = DBManager.getDataTable(sql);
		if (dt == null || dt.getRowCount() == 0) {
			return null;
		}
		DataRow row = dt.getRow(0);
		return new FlowNode(row.getString("ID"), row.getString("FLOW_ID"));
	}
}
