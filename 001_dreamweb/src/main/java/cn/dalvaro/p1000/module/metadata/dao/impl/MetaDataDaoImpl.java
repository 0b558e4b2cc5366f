/*
 * Reads module metadata definitions, stored document rows and opinion settings with parameterised
 * SQL through DBManager. Table names cannot be bound as parameters, so each method that builds one
 * into its SQL passes it through tableName first, which throws IllegalArgumentException before any
 * query runs.
 */
package cn.dalvaro.p1000.module.metadata.dao.impl;

import cn.dalvaro.dreamweb.xform.XFormConstants;
import cn.dalvaro.p1000.module.metadata.dao.MetaDataDao;

import java.util.regex.Pattern;

import org.springframework.stereotype.Repository;

import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataTable;
import xsf.data.Sql;

@Repository
public class MetaDataDaoImpl implements MetaDataDao {

	/** 表名来自元数据配置，拼进 SQL 前只接受标识符 */
	private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	@Override
	public Integer getTableValidate(String tableName, String id) {
		Sql sql = new Sql("SELECT IS_VALID_DATA FROM " + tableName(tableName) + " WHERE ID=?");
		sql.addParameter("ID", id);
		DataTable dt = DBManager.getDataTable(sql);
		// A missing row and a null IS_VALID_DATA both fall back to XFormConstants.IS_VALID_DATA.
		if (dt.getRowCount() > 0 && dt.getRow(0).get("IS_VALID_DATA") != null) {
			return dt.getRow(0).getInt("IS_VALID_DATA");
		}
		return XFormConstants.IS_VALID_DATA;
	}

	@Override
	public DataTable getModuleMetaDatas(String moduleId) {
		// Rows with ROWSTATE -1 or below are left out; ordering by SHOWORDER then ID keeps the
		// order stable when SHOWORDER values tie.
		Sql sql = new Sql("SELECT ID,META_ID,FMETA_ID,META_NAME,DB_TABLE,CONTROL_LIST,RANGE_CODE,DEFAULT_EXP,FORMAT_EXP,"
				+ "VALIDATE_EXP,IS_MULTIPLE,SHOW_PLACEHOLDER,IS_ENCRYPTED,DESENSITIZE_TYPE,DEFINE_CONTENT,ONLY_READ_MODE "
				+ "FROM G_MODULE_METADATA WHERE MODULE_ID=? AND ROWSTATE>-1 ORDER BY SHOWORDER,ID");
		sql.addParameter("MODULE_ID", moduleId);
		return DBManager.getDataTable(sql);
	}

	@Override
	public DataTable getModuleMetaDataFields(String moduleId) {
		// The join limits fields to metadata of this module, but it does not filter on the
		// metadata's ROWSTATE.
		Sql sql = new Sql("SELECT F.FID,F.FIELD_ID,F.FIELD_NAME,F.FIELD_TYPE FROM G_MODULE_METADATA_FIELD F "
				+ "INNER JOIN G_MODULE_METADATA M ON F.FID=M.ID WHERE M.MODULE_ID=? ORDER BY F.SHOWORDER,F.ID");
		sql.addParameter("MODULE_ID", moduleId);
		return DBManager.getDataTable(sql);
	}

	@Override
	public DataRow getRow(String tableName, String id) {
		Sql sql = new Sql("SELECT * FROM " + tableName(tableName) + " WHERE ID=?");
		sql.addParameter("ID", id);
		DataTable dt = DBManager.getDataTable(sql);
		// Only the first match is returned if several rows share the ID.
		return dt.getRowCount() > 0 ? dt.getRow(0) : null;
	}

	@Override
	public DataTable getSubRows(String tableName, String fid) {
		Sql sql = new Sql("SELECT * FROM " + tableName(tableName) + " WHERE FID=?");
		sql.addParameter("FID", fid);
		return DBManager.getDataTable(sql);
	}

	@Override
	public DataTable getEditOpinions(String infoId) {
		Sql sql = new Sql("SELECT P_ID,PN_ID,HANDLE_TIPS,HANDLE_TIPS_RANGE,HANDLE_TIPS_SPEC FROM G_EDIT_OPINIONS WHERE INFO_ID=?");
		sql.addParameter("INFO_ID", infoId);
		return DBManager.getDataTable(sql);
	}

	private static String tableName(String tableName) {
		// For example G_INFO passes, while a null name, dbo.G_INFO, or a name with spaces or
		// semicolons is rejected.
		if (tableName == null || !TABLE_NAME.matcher(tableName).matches()) {
			throw new IllegalArgumentException("invalid table name: " + tableName);
		}
		return tableName;
	}
}
