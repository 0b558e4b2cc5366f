/*
 * Holds the logged-in user's profile and organizational context: identity, unit and department,
 * five ancestor-level organization IDs, secrecy level, user types, contacts and extra attributes.
 * UserInfoDao.getUser fills these fields. getOrgNameLevel is the only method that touches the
 * database; it resolves a level's name from the stored level-1 name, the current department or a
 * G_ORGANIZE query.
 */
package cn.dalvaro.p1000.module.userinfo.entity;

import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import xsf.data.DBManager;
import xsf.data.Sql;

/**
 * 登录用户（会话属性LOCAL_CLINET_USER）
 */
public class User implements Serializable {
	/**
	 * A fixed serialization version; changing it makes previously serialized users unreadable.
	 */
	private static final long serialVersionUID = 6043279931512864087L;
	/** 用户ID */
	private String id;
	/** 姓名 */
	private String userName;
	/** 登录名 */
	private String logName;
	/** 所属单位ID */
	private String unitId;
	/** 当前单位ID */
	private String contextUnitId;
	/** 当前单位ID（选择器取值） */
	private String contextUnit;
	/** 当前单位名称 */
	private String contextUnitName;
	/** 当前部门ID */
	private String contextDeptId;
	/** 当前部门名称 */
	private String contextDeptName;
	/** 当前部门 */
	private Orginization currentDepart;
	/** 当前单位ID */
	private String currentUnitId;
	/** 当前单位名称 */
	private String currentUnitName;
	/** 当前部门ID */
	private String currentDepartId;
	/** 一级组织ID */
	private String orgIdLV1;
	/** 二级组织ID */
	private String orgIdLV2;
	/** 三级组织ID */
	private String orgIdLV3;
	/** 四级组织ID */
	private String orgIdLV4;
	/** 五级组织ID */
	private String orgIdLV5;
	/** 一级组织名称 */
	private String orgNameLV1;
	/** 涉密等级，null为无 */
	private Integer mjLevel;
	/** 用户类型 */
	private Integer userType;
	/** 第二用户类型 */
	private Integer userType2;
	/** 手机 */
	private String mobile;
	/** 固定电话 */
	private String tel;
	/** WPS用户unionId */
	private String wpsUnionId;
	/** WPS企业ID */
	private String wpsGroupId;
	/** 上下文属性，builtinUnitCode为单位统一社会信用代码 */
	private JSONObject contextAttrs;

	/**
	 * 第level级组织名称（1-5），无时为空串
	 */
	public String getOrgNameLevel(Integer level) {
		// A null level returns an empty string, and so do levels outside 1 to 5, through the
		// default branch.
		if (level == null) {
			return "";
		}
		String orgId;
		switch (level) {
		case 1:
			// Level 1 uses the stored name when present and falls back to looking up its ID only
			// when that name is empty.
			if (StringUtil.isNotEmpty(orgNameLV1)) {
				return orgNameLV1;
			}
			orgId = orgIdLV1;
			break;
		case 2:
			orgId = orgIdLV2;
			break;
		case 3:
			orgId = orgIdLV3;
			break;
		case 4:
			orgId = orgIdLV4;
			break;
		case 5:
			orgId = orgIdLV5;
			break;
		default:
			return "";
		}
		// With no ID for the level there is no name, and no query runs.
		if (StringUtil.isEmpty(orgId)) {
			return "";
		}
		// Reuses the current department's name when the level ID is that department. For example,
		// when orgIdLV3 equals the department ID, level 3 returns its name without a query.
		if (currentDepart != null && orgId.equals(currentDepart.getId())) {
			return StringUtil.nullToEmpty(currentDepart.getOrgName());
		}
		// Otherwise each call queries G_ORGANIZE for the name, with nothing cached on the object,
		// and applies nullToEmpty to the result.
		Sql sql = new Sql("SELECT ORG_NAME FROM G_ORGANIZE WHERE ID = ?");
		sql.addParameter("ID", orgId);
		return StringUtil.nullToEmpty(DBManager.getFieldStringValue(sql));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	/**
	 * The user's home unit; UserOnlineService builds its Redis key from it and falls back to the
	 * root unit when it is empty.
	 */
	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getContextUnitId() {
		return contextUnitId;
	}

	public void setContextUnitId(String contextUnitId) {
		this.contextUnitId = contextUnitId;
	}

	public String getContextUnit() {
		return contextUnit;
	}

	public void setContextUnit(String contextUnit) {
		this.contextUnit = contextUnit;
	}

	public String getContextUnitName() {
		return contextUnitName;
	}

	public void setContextUnitName(String contextUnitName) {
		this.contextUnitName = contextUnitName;
	}

	public String getContextDeptId() {
		return contextDeptId;
	}

	public void setContextDeptId(String contextDeptId) {
		this.contextDeptId = contextDeptId;
	}

	public String getContextDeptName() {
		return contextDeptName;
	}

	public void setContextDeptName(String contextDeptName) {
		this.contextDeptName = contextDeptName;
	}

	/**
	 * The department row is kept whole so getOrgNameLevel can reuse its name; it is null when the
	 * user has no department.
	 */
	public Orginization getCurrentDepart() {
		return currentDepart;
	}

	public void setCurrentDepart(Orginization currentDepart) {
		this.currentDepart = currentDepart;
	}

	public String getCurrentUnitId() {
		return currentUnitId;
	}

	public void setCurrentUnitId(String currentUnitId) {
		this.currentUnitId = currentUnitId;
	}

	public String getCurrentUnitName() {
		return currentUnitName;
	}

	public void setCurrentUnitName(String currentUnitName) {
		this.currentUnitName = currentUnitName;
	}

	public String getCurrentDepartId() {
		return currentDepartId;
	}

	public void setCurrentDepartId(String currentDepartId) {
		this.currentDepartId = currentDepartId;
	}

	public String getOrgIdLV1() {
		return orgIdLV1;
	}

	public void setOrgIdLV1(String orgIdLV1) {
		this.orgIdLV1 = orgIdLV1;
	}

	public String getOrgIdLV2() {
		return orgIdLV2;
	}

	public void setOrgIdLV2(String orgIdLV2) {
		this.orgIdLV2 = orgIdLV2;
	}

	public String getOrgIdLV3() {
		return orgIdLV3;
	}

	public void setOrgIdLV3(String orgIdLV3) {
		this.orgIdLV3 = orgIdLV3;
	}

	public String getOrgIdLV4() {
		return orgIdLV4;
	}

	public void setOrgIdLV4(String orgIdLV4) {
		this.orgIdLV4 = orgIdLV4;
	}

	public String getOrgIdLV5() {
		return orgIdLV5;
	}

	public void setOrgIdLV5(String orgIdLV5) {
		this.orgIdLV5 = orgIdLV5;
	}

	public String getOrgNameLV1() {
		return orgNameLV1;
	}

	public void setOrgNameLV1(String orgNameLV1) {
		this.orgNameLV1 = orgNameLV1;
	}

	/**
	 * Null means no secrecy level, so callers must check for null before unboxing.
	 */
	public Integer getMjLevel() {
		return mjLevel;
	}

	public void setMjLevel(Integer mjLevel) {
		this.mjLevel = mjLevel;
	}

	/**
	 * Compared with UserInfoConstant.COMMON_USER_TYPE, where 0 is an ordinary user and larger
	 * values are administrators.
	 */
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getUserType2() {
		return userType2;
	}

	public void setUserType2(Integer userType2) {
		this.userType2 = userType2;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWpsUnionId() {
		return wpsUnionId;
	}

	/**
	 * UserInfoService calls this on the session user after saving a new union ID, so the session
	 * copy matches the database.
	 */
	public void setWpsUnionId(String wpsUnionId) {
		this.wpsUnionId = wpsUnionId;
	}

	public String getWpsGroupId() {
		return wpsGroupId;
	}

	public void setWpsGroupId(String wpsGroupId) {
		this.wpsGroupId = wpsGroupId;
	}

	/**
	 * Returns the field itself, so changes made by callers alter this user's attributes.
	 */
	public JSONObject getContextAttrs() {
		return contextAttrs;
	}

	public void setContextAttrs(JSONObject contextAttrs) {
		this.contextAttrs = contextAttrs;
	}

	@Override
	public String toString() {
		// Joins the name and login name; for example, userName A and logName a01 print "A(a01)",
		// and a null field prints as null.
		return userName + "(" + logName + ")";
	}
}
