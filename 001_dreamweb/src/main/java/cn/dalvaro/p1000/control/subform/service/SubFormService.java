package cn.dalvaro.p1000.control.subform.service;

import cn.dalvaro.dreamweb.xform.XFormPage;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;

import java.util.List;

/**
 * 子表单服务
 */
public interface SubFormService {

	/**
	 * 生成表单中的各子表单区域及其数据行（在主表控件之前）
	 *
	 * @param page     表单页
	 * @param template 表单页内容
	 * @param data     表单业务数据
	 * @param elements 表单元素
	 */
	void processSubForm(XFormPage page, StringBuilder template, BusinessDataEntity data, List<FormElementTag> elements);
}
