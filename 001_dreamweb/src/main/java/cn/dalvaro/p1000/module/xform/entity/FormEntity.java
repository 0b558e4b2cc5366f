/*
 * Maps a G_FORM row onto three string fields through the persistence annotations, with ID as the
 * primary key column; only getters are exposed, so callers can read but not set values.
 */
package cn.dalvaro.p1000.module.xform.entity;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;

/**
 * 表单，G_FORM 一行
 */
@Table(name = "G_FORM")
public class FormEntity {

	@PK
	@Column(name = "ID")
	private String id;

	@Column(name = "PROJECT_ID")
	private String projectId;

	@Column(name = "MODULE_ID")
	private String moduleId;

	public String getId() {
		return id;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getModuleId() {
		return moduleId;
	}
}
