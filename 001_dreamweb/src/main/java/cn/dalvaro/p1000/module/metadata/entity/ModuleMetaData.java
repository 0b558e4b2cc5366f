/*
 * Maps the ID, META_ID and INPUT_HINT columns of G_MODULE_METADATA through the Table, PK and
 * Column annotations, with ID as the primary key.
 */
package cn.dalvaro.p1000.module.metadata.entity;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;

/**
 * 模块的元数据项（表单设计器所见），G_MODULE_METADATA 一行
 */
@Table(name = "G_MODULE_METADATA")
public class ModuleMetaData {

	@PK
	@Column(name = "ID")
	private String id;

	/**
	 * META_ID is the key that MetaDataStructEntity.metaKey and row maps use for the metadata.
	 */
	@Column(name = "META_ID")
	private String metaId;

	/** 输入提示，作为控件的 placeholder */
	@Column(name = "INPUT_HINT")
	private String inputHint;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMetaId() {
		return metaId;
	}

	public void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	public String getInputHint() {
		return inputHint;
	}

	public void setInputHint(String inputHint) {
		this.inputHint = inputHint;
	}
}
