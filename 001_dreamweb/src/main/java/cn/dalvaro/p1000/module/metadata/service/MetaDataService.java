package cn.dalvaro.p1000.module.metadata.service;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.ContextMetaDataStructs;

import xsf.IContextDictionary;

/**
 * 表单元数据结构与业务数据
 */
public interface MetaDataService {

	/**
	 * 模块（dict 的 moduleId、mId 或表单 formId 所属模块）主表单及各子表单的元数据结构；不返回 null
	 */
	ContextMetaDataStructs loadContextMetaDataStructs(IContextDictionary dict);

	/**
	 * 模块中文档 dict "pk" 的业务数据；没有已保存的文档时为 null
	 */
	BusinessDataEntity loadBusinessDatas(IContextDictionary dict);

	/**
	 * 暂存的业务数据（Redis "temp:<pk>" 中的 JSON）；没有时为 null
	 */
	BusinessDataEntity loadTempBusinessDatas(IContextDictionary dict);
}
