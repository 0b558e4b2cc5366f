/*
 * Lists the system columns of a business-module data row and tags each with a MetaItemType. The
 * first ten constants are SYSTEM. USER_*, CREATE_* and ORGID_LV* are CREATE, and LASTUPDATE_* are
 * UPDATE. value() and toString() both return the constant name, so that name is the column
 * identifier.
 */
package cn.dalvaro.p1000.control.primary.constant;

/**
 * 业务模块数据行的系统项
 */
public enum PrimaryItem implements BaseMetaItem {
	INFO_ID, MODULE_ID, MODULE_NAME, FORM_ID, FLOW_ID, STATUS, HANDLE_STAGENAME, FID, ROWSTATE, SHOWORDER,
	USER_ID(MetaItemType.CREATE), USER_NAME(MetaItemType.CREATE),
	CREATE_USERID(MetaItemType.CREATE), CREATE_UNAME(MetaItemType.CREATE), CREATE_DEPTID(MetaItemType.CREATE),
	CREATE_DEPTNAME(MetaItemType.CREATE), CREATE_UNITID(MetaItemType.CREATE), CREATE_UNITNAME(MetaItemType.CREATE),
	CREATE_TIME(MetaItemType.CREATE),
	ORGID_LV1(MetaItemType.CREATE), ORGID_LV2(MetaItemType.CREATE), ORGID_LV3(MetaItemType.CREATE),
	ORGID_LV4(MetaItemType.CREATE), ORGID_LV5(MetaItemType.CREATE),
	LASTUPDATE_USERID(MetaItemType.UPDATE), LASTUPDATE_UNAME(MetaItemType.UPDATE),
	LASTUPDATE_DEPTID(MetaItemType.UPDATE), LASTUPDATE_DEPTNAME(MetaItemType.UPDATE),
	LASTUPDATE_UNITID(MetaItemType.UPDATE), LASTUPDATE_UNITNAME(MetaItemType.UPDATE),
	LASTUPDATE_TIME(MetaItemType.UPDATE);

	private final MetaItemType metaItemType;

	/**
	 * Constants declared without an argument reach SYSTEM through this constructor.
	 */
	PrimaryItem() {
		this(MetaItemType.SYSTEM);
	}

	PrimaryItem(MetaItemType metaItemType) {
		this.metaItemType = metaItemType;
	}

	@Override
	public MetaItemType getMetaItemType() {
		return metaItemType;
	}

	@Override
	public String value() {
		// A renamed constant changes the column identifier it stands for.
		return name();
	}

	@Override
	public String toString() {
		return value();
	}
}
