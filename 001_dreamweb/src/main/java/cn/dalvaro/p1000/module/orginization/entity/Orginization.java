/*
 * A serializable mapping of one G_ORGANIZE row describing a unit or department, with a plain
 * getter and setter for each column. UserInfoDao.getUser loads one by ID for the user's unit and
 * one for the department. It copies their names, the unit code and the level IDs into User.
 * User.getOrgNameLevel compares the department's ID with a level ID to skip a query.
 */
package cn.dalvaro.p1000.module.orginization.entity;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;

import java.io.Serializable;
import java.sql.Types;

/**
 * 组织机构（单位、部门）
 */
@Table(name = "G_ORGANIZE")
public class Orginization implements Serializable {
	/**
	 * A fixed serialization version; changing it makes stored instances unreadable, and User keeps
	 * one of these as its current department.
	 */
	private static final long serialVersionUID = -3371785472513806214L;
	/** 主键 */
	@PK
	@Column(name = "ID")
	private String id;
	/** 上级ID */
	@Column(name = "FID")
	private String fid;
	/** 名称 */
	@Column(name = "ORG_NAME")
	private String orgName;
	/** 排序号 */
	@Column(name = "SHOW_ORDER", type = Types.INTEGER)
	private Integer showOrder;
	/** 是否目录（1是） */
	@Column(name = "IS_DIRECTORY", type = Types.INTEGER)
	private Integer isDirectory;
	/** 层级 */
	@Column(name = "ORG_LEVEL", type = Types.INTEGER)
	private Integer orgLevel;
	/** 是否单位（1是） */
	@Column(name = "IS_UNIT", type = Types.INTEGER)
	private Integer isUnit;
	/** 所属单位ID */
	@Column(name = "UNIT_ID")
	private String unitId;
	/** 所属单位名称 */
	@Column(name = "UNIT_NAME")
	private String unitName;
	/** 单位统一社会信用代码 */
	@Column(name = "UNIT_CODE")
	private String unitCode;
	/** 一级组织ID */
	@Column(name = "ORG_ID_LV1")
	private String orgIdLV1;
	/** 二级组织ID */
	@Column(name = "ORG_ID_LV2")
	private String orgIdLV2;
	/** 三级组织ID */
	@Column(name = "ORG_ID_LV3")
	private String orgIdLV3;
	/** 四级组织ID */
	@Column(name = "ORG_ID_LV4")
	private String orgIdLV4;
	/** 五级组织ID */
	@Column(name = "ORG_ID_LV5")
	private String orgIdLV5;
	/** 一级组织名称 */
	@Column(name = "ORG_NAME_LV1")
	private String orgNameLV1;
	/** 一级组织排序号 */
	@Column(name = "ORG_SHOW_ORDER_LV1", type = Types.INTEGER)
	private Integer orgShowOrderLV1;

	/**
	 * User.getOrgNameLevel matches a stored level ID against this key to reuse this object's name
	 * instead of querying.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	/**
	 * Becomes the user's context unit name when this is the unit row, or the context department
	 * name when it is the department row.
	 */
	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public Integer getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

	public Integer getIsDirectory() {
		return isDirectory;
	}

	public void setIsDirectory(Integer isDirectory) {
		this.isDirectory = isDirectory;
	}

	public Integer getOrgLevel() {
		return orgLevel;
	}

	public void setOrgLevel(Integer orgLevel) {
		this.orgLevel = orgLevel;
	}

	/**
	 * A boxed Integer, so it may be null; check for null before unboxing or comparing with 1.
	 */
	public Integer getIsUnit() {
		return isUnit;
	}

	public void setIsUnit(Integer isUnit) {
		this.isUnit = isUnit;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	/**
	 * UserInfoDao.getUser copies this into the user's contextAttrs under builtinUnitCode when this
	 * row is the user's unit.
	 */
	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	/**
	 * The five level IDs and the level-1 name are copied onto User from the department, or from
	 * the unit when there is no department.
	 */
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

	public Integer getOrgShowOrderLV1() {
		return orgShowOrderLV1;
	}

	public void setOrgShowOrderLV1(Integer orgShowOrderLV1) {
		this.orgShowOrderLV1 = orgShowOrderLV1;
	}
}
