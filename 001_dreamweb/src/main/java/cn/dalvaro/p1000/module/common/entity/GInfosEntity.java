/*
 * Maps one G_INFOS row, with ID as the primary key and the MODULE_ID column, through the
 * platform's table and column annotations.
 */
package cn.dalvaro.p1000.module.common.entity;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;

/**
 * 业务信息（G_INFOS 一行）；DataTableKit 按 MODULE_ID 解密该模块的加密列
 */
@Table(name = "G_INFOS")
public class GInfosEntity {

	@PK
	@Column(name = "ID")
	private String id;

	@Column(name = "MODULE_ID")
	private String moduleId;
}
