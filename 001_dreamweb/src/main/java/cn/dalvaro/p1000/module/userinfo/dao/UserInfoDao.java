/*
 * Reads and updates G_USERINFO rows. getUser builds a User from the user row and then loads the
 * user's unit and department from G_ORGANIZE. It fills the context and current unit fields from
 * the unit, and the level IDs from the department or else the unit. getUnitsByIds turns a quoted
 * ID list back into bind parameters before querying.
 */
package cn.dalvaro.p1000.module.userinfo.dao;

import cn.dalvaro.dreamweb.persistence.util.DataTableKit;
import cn.dalvaro.dreamweb.persistence.util.SqlUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSONObject;

import org.springframework.stereotype.Repository;

import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataRowCollections;
import xsf.data.DataTable;
import xsf.data.Sql;

/**
 * 用户数据（G_USERINFO）
 */
@Repository
public class UserInfoDao {

	/**
	 * 用户所属单位
	 *
	 * @param ids 已加引号的ID列表，如 'a','b'（SqlUtil.dealCondition）
	 * @return 每个用户一行：USER_ID、UNIT_ID
	 */
	public DataRowCollections getUnitsByIds(String ids) {
		// Unquotes the list before binding: "'a','b'" becomes "a,b", and a doubled quote inside an
		// ID becomes one quote again, so "'o''k'" gives "o'k".
		String plainIds = ids.replace("','", ",");
		if (plainIds.startsWith("'") && plainIds.endsWith("'") && plainIds.length() > 1) {
			plainIds = plainIds.substring(1, plainIds.length() - 1);
		}
		plainIds = plainIds.replace("''", "'");
		Sql sql = new Sql();
		String marks = SqlUtil.dealCondition("ID", plainIds, sql.getParameters());
		// When dealCondition yields no markers, an empty collection is returned instead of running
		// an IN () query.
		if (StringUtil.isEmpty(marks)) {
			return new DataRowCollections();
		}
		sql.setCommandText("SELECT ID AS USER_ID, UNIT_ID FROM G_USERINFO WHERE ID IN (" + marks + ")");
		return DBManager.getDataTable(sql).getRows();
	}

	/**
	 * 加载有效用户及其当前单位、部门信息，不存在时为null
	 */
	public User getUser(String userId) {
		// The ROWSTATE > -1 condition excludes rows marked -1 or lower, so those users give null.
		Sql sql = new Sql("SELECT * FROM G_USERINFO WHERE ID = ? AND ROWSTATE > -1");
		sql.addParameter("ID", userId);
		DataTable dt = DBManager.getDataTable(sql);
		if (dt.getRowCount() == 0) {
			return null;
		}
		DataRow row = dt.getRow(0);
		User user = new User();
		user.setId(row.getString("ID"));
		user.setUserName(row.getString("USER_NAME"));
		user.setLogName(row.getString("LOG_NAME"));
		user.setUnitId(row.getString("UNIT_ID"));
		user.setUserType(getInteger(row, "USER_TYPE"));
		user.setUserType2(getInteger(row, "USER_TYPE2"));
		user.setMjLevel(getInteger(row, "MJ_LEVEL"));
		user.setMobile(row.getString("MOBILE"));
		user.setTel(row.getString("TEL"));
		user.setWpsUnionId(row.getString("WPS_UNION_ID"));
		user.setWpsGroupId(row.getString("WPS_GROUP_ID"));

		// 当前单位即所属单位
		Orginization unit = getOrginization(user.getUnitId());
		// The three current-unit IDs are all set to the user's own unit; nothing here chooses a
		// different context unit.
		user.setContextUnitId(user.getUnitId());
		user.setContextUnit(user.getUnitId());
		user.setCurrentUnitId(user.getUnitId());
		user.setContextUnitName(unit == null ? null : unit.getOrgName());
		user.setCurrentUnitName(user.getContextUnitName());
		JSONObject attrs = new JSONObject();
		attrs.put("builtinUnitCode", unit == null ? null : unit.getUnitCode());
		user.setContextAttrs(attrs);

		Orginization depart = getOrginization(row.getString("DEPT_ID"));
		user.setCurrentDepart(depart);
		// Level IDs come from the department when it is found, otherwise from the unit, and stay
		// null when neither row exists.
		Orginization org = depart != null ? depart : unit;
		if (depart != null) {
			user.setCurrentDepartId(depart.getId());
			user.setContextDeptId(depart.getId());
			user.setContextDeptName(depart.getOrgName());
		}
		if (org != null) {
			user.setOrgIdLV1(org.getOrgIdLV1());
			user.setOrgIdLV2(org.getOrgIdLV2());
			user.setOrgIdLV3(org.getOrgIdLV3());
			user.setOrgIdLV4(org.getOrgIdLV4());
			user.setOrgIdLV5(org.getOrgIdLV5());
			user.setOrgNameLV1(org.getOrgNameLV1());
		}
		return user;
	}

	public boolean updateWpsUnionId(String userId, String unionId) {
		Sql sql = new Sql("UPDATE G_USERINFO SET WPS_UNION_ID = ? WHERE ID = ?");
		sql.addParameter("WPS_UNION_ID", unionId);
		sql.addParameter("ID", userId);
		return DBManager.execute(sql);
	}

	private Orginization getOrginization(String id) {
		if (StringUtil.isEmpty(id)) {
			return null;
		}
		Sql sql = new Sql("SELECT * FROM G_ORGANIZE WHERE ID = ?");
		sql.addParameter("ID", id);
		return DataTableKit.parseFirstObject(DBManager.getDataTable(sql), Orginization.class);
	}

	/** 空值保持为null（如无密级） */
	private static Integer getInteger(DataRow row, String column) {
		String value = row.getString(column);
		// Empty values stay null, and a non-numeric value throws NumberFormatException from
		// Integer.valueOf.
		return StringUtil.isEmpty(value) ? null : Integer.valueOf(value.trim());
	}
}
