/*
 * Runs the SQL behind ConfigItemDao against the flow tables: the newest flow version for a module
 * and unit, a node's per-metadata permission rows, and a node's form binding. Every query binds
 * its values as parameters. The single-row lookups fetch at most one row and return null when
 * there is none.
 */
package cn.dalvaro.p1000.module.configitem.dao.impl;

import cn.dalvaro.dreamweb.persistence.util.SqlUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.configitem.dao.ConfigItemDao;

import org.springframework.stereotype.Repository;

import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataRowCollections;
import xsf.data.DataTable;
import xsf.data.Sql;

@Repository
public class ConfigItemDaoImpl implements ConfigItemDao {

	@Override
	public String getFirstFlowId(String moduleId, String unitId, String flowUnitId) {
		Sql sql = new Sql("SELECT ID FROM G_FLOW WHERE MODULE_ID=? AND UNIT_ID=? ORDER BY VERSION DESC");
		sql.addParameter("MODULE_ID", moduleId);
		// A blank flowUnitId falls back to unitId, so the flow unit takes over only when it is
		// given.
		sql.addParameter("UNIT_ID", StringUtil.hasLength(flowUnitId) ? flowUnitId : unitId);
		// Offset 0 and count 1, together with ORDER BY VERSION DESC, keep only the highest
		// version: versions 1, 2 and 3 yield the row of version 3.
		DataTable dt = DBManager.getDataTable(sql, 0, 1);
		return dt.getRowCount() > 0 ? dt.getRow(0).getString("ID") : null;
	}

	@Override
	public DataRowCollections getFlowMetaDatas(String moduleId, String flowId, String nodeId) {
		Sql sql = new Sql("SELECT META_ID,FMETA_ID,ALLOW_EDIT,ALLOW_DISPLAY,ALLOW_SAVE,ALLOW_VERIFY,ALLOW_DEFAULT_VALUE,"
				+ "FORCE_DEFAULT FROM G_FLOW_METADATA WHERE MODULE_ID=? AND FLOW_ID=? AND NODE_ID=?");
		sql.addParameter("MODULE_ID", moduleId);
		sql.addParameter("FLOW_ID", flowId);
		sql.addParameter("NODE_ID", nodeId);
		return DBManager.getDataTable(sql).getRows();
	}

	@Override
	public DataRow getFlowForm(String moduleId, String flowId, String nodeId, String formType, String unitId) {
		String strSql = "SELECT FORM_ID,FORM_TYPE,MSGBOX_FORMID,AUTOHIDE_CLASS,SHOW_SCREEN,ISOPEN_HANDWRITE FROM G_FLOW_FORM "
				+ "WHERE MODULE_ID=? AND FLOW_ID=? AND NODE_ID=?";
		Sql sql = new Sql(strSql);
		sql.addParameter("MODULE_ID", moduleId);
		sql.addParameter("FLOW_ID", flowId);
		sql.addParameter("NODE_ID", nodeId);
		if (StringUtil.hasLength(formType)) {
			// The text is rebuilt from the base string while the three parameters already added
			// stay, so FORM_TYPE lines up with the fourth placeholder.
			sql.setCommandText(strSql + " AND FORM_TYPE=?");
			sql.addParameter("FORM_TYPE", formType);
		}
		// 按单位分数据时只取该单位（为空时为当前单位）的配置
		sql = SqlUtil.buildUnitSql(sql, "", " FORM_TYPE ", unitId);
		DataTable dt = DBManager.getDataTable(sql, 0, 1);
		return dt.getRowCount() > 0 ? dt.getRow(0) : null;
	}
}
