package cn.dalvaro.p1000.module.xform.service;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.ContextMetaDataStructs;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 表单服务
 */
public interface FormService {

	/**
	 * 由表单元素（G_FORMELEMENT）新建控件标签；不返回 null
	 */
	List<FormElementTag> buildFormElementTags(String formId);

	/**
	 * 把系统项（主键、创建人、行状态 ...）作为隐藏元数据补入主表单和表单上各子表单的结构
	 */
	void proccessFormPrimaryKey(ContextMetaDataStructs structs, List<FormElementTag> tags);

	/**
	 * 填充右侧附件面板占位符 {xform-sidebar-attach}
	 */
	void processSidebarAttachFiles(StringBuilder template, ContextMetaDataStructs structs, BusinessDataEntity data);

	/**
	 * 填充关联文件面板占位符 {xform-sidebar-relationfile}
	 */
	void processSidebarRelationFiles(StringBuilder template, ContextMetaDataStructs structs, BusinessDataEntity data);

	/**
	 * 表单行（键同 XFormDao.getForm，如 name）；没有时为 null
	 */
	JSONObject getForm(String formId);

	/**
	 * 模块行；没有时为 null
	 */
	JSONObject getModule(String moduleId);
}
