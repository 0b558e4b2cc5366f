package cn.dalvaro.p1000.module.common.service;

import xsf.IContextDictionary;

/**
 * 表单公共服务
 */
public interface CommonService {

	/**
	 * 文档 pk 当前打开的附加页序号（dict "extraPage"，没有时为 0）
	 */
	Integer getExtraPageNumByDict(String pk, IContextDictionary dict);

	/**
	 * 公共母版（G_TEMPLATE 中 ID 为 master 的 TEMPLATE_CONTENT）；没有时为 null
	 */
	String getMastTemplate(String master);
}
