/*
 * Lists the system columns of a single-table module row, each tagged with a MetaItemType. ID
 * through ITEM_INDEX are SYSTEM, CREATE_* are CREATE, and LASTUPDATE_* are UPDATE. The column
 * identifier is the constant name, returned by both value() and toString().
 */
package cn.dalvaro.p1000.control.primary.constant;

/**
 * 单表（非业务）模块数据行的系统项
 */
public enum SinglePrimaryItem implements BaseMetaItem {
	ID, FORM_ID, PROJECT_ID, PRODUCT_ID, ROWSTATE, IS_VALID_DATA, ITEM_INDEX,
	CREATE_USERID(MetaItemType.CREATE), CREATE_UNAME(MetaItemType.CREATE), CREATE_DEPTID(MetaItemType.CREATE),
	CREATE_DEPTNAME(MetaItemType.CREATE), CREATE_UNITID(MetaItemType.CREATE), CREATE_UNITNAME(MetaItemType.CREATE),
	CREATE_TIME(MetaItemType.CREATE),
	LASTUPDATE_USERID(MetaItemType.UPDATE), LASTUPDATE_UNAME(MetaItemType.UPDATE),
	LASTUPDATE_DEPTID(MetaItemType.UPDATE), LASTUPDATE_DEPTNAME(MetaItemType.UPDATE),
	LASTUPDATE_UNITID(MetaItemType.UPDATE), LASTUPDATE_UNITNAME(MetaItemType.UPDATE),
	LASTUPDATE_TIME(MetaItemType.UPDATE);

	private final MetaItemType metaItemType;

	/**
	 * The seven constants declared without an argument become SYSTEM through this constructor.
	 */
	SinglePrimaryItem() {
		this(MetaItemType.SYSTEM);
	}

	SinglePrimaryItem(MetaItemType metaItemType) {
		this.metaItemType = metaItemType;
	}

	@Override
	public MetaItemType getMetaItemType() {
		return metaItemType;
	}

	@Override
	public String value() {
		return name();
	}

	@Override
	public String toString() {
		return value();
	}
}
