/*
 * A read-only mapping of one G_MODULE row: the annotated ID key plus the module type and catalog
 * columns, exposed through getters with no setters for callers to change them.
 */
package cn.dalvaro.p1000.module.module.entity;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;

/**
 * 模块，G_MODULE 一行
 */
@Table(name = "G_MODULE")
public class ModuleEntity {

	@PK
	@Column(name = "ID")
	private String id;

	/** "1"：业务模块 */
	@Column(name = "MODULE_TYPE")
	private String moduleType;

	@Column(name = "MODULE_CATALOG")
	private String moduleCatalog;

	public String getId() {
		return id;
	}

	public String getModuleType() {
		return moduleType;
	}

	public String getModuleCatalog() {
		return moduleCatalog;
	}
}
