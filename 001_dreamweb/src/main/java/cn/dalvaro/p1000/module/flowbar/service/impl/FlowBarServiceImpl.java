package cn.dalvaro.p1000.module.flowbar.service.impl;

import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.flowbar.entity.FlowBarEntity;
import cn.dalvaro.p1000.module.flowbar.service.FlowBarService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataTable;
import xsf.data.Sql;

@Service
public class FlowBarServiceImpl implements FlowBarService {

	@Override
	public List<FlowBarEntity> flowBar(String pk, String status, String flowId, String nodeId, String isNewFlag,
			String moduleId) {
		List<FlowBarEntity> list = new ArrayList<>();
		if (StringUtil.isEmpty(flowId)) {
			// 新建文档尚无流程，取当前节点所在的最新版本流程
			flowId = getFlowIdByNode(nodeId, moduleId);
		}
		if (StringUtil.isEmpty(flowId)) {
			return list;
		}
		Sql sql = new Sql("SELECT ID, NODE_NAME FROM G_FLOW_NODE WHERE FLOW_ID = ? ORDER BY SHOWORDER");
		sql.addParameter("FLOW_ID", flowId);
		DataTable dt = DBManager.getDataTable(sql);
		if (dt == null) {
			return list;
		}
		int current = -1;
		// Only the first matching node counts; if nodeId matches none, current stays -1.
		for (int i = 0; i < dt.getRowCount(); i++) {
			if (dt.getRow(i).getString("ID").equals(nodeId)) {
				current = i;
				break;
			}
		}
		if (current < 0 && "1".equals(isNewFlag) && dt.getRowCount() > 0) {
			// 新建文档处于第一步（拟稿）
			current = 0;
		}
		for (int i = 0; i < dt.getRowCount(); i++) {
			DataRow row = dt.getRow(i);
			String state = i < current ? FlowBarEntity.STATE_DONE
					: (i == current ? FlowBarEntity.STATE_CURRENT : FlowBarEntity.STATE_TODO);
			list.add(new FlowBarEntity(row.getString("ID"), row.getString("NODE_NAME"), state));
		}
		return list;
	}

	private String getFlowIdByNode(String nodeId, String moduleId) {
		if (StringUtil.isEmpty(nodeId)) {
			return null;
		}
		Sql sql = new Sql("SELECT N.FLOW_ID FROM G_FLOW_NODE N INNER JOIN G_FLOW F ON F.ID = N.FLOW_ID "
				+ "WHERE N.ID = ? AND F.MODULE_ID = ? ORDER BY F.VERSION DESC");
		sql.addParameter("ID", nodeId);
		sql.addParameter("MODULE_ID", moduleId);
		// Among the module's flows that contain the node, the highest version wins; an empty
		// nodeId has already returned null.
		DataTable dt = DBManager.getDataTable(sql, 0, 1);
		return dt != null && dt.getRowCount() > 0 ? dt.getRow(0).getString("FLOW_ID") : null;
	}
}
