package cn.dalvaro.p1000.control.fileupload.service;

import cn.dalvaro.dreamweb.xform.XFormPage;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;

import java.util.List;

/**
 * 附件控件服务
 */
public interface FileUploadService {

	/**
	 * 表单主体控件生成后处理本类控件
	 *
	 * @param page     表单页
	 * @param template 表单页内容
	 * @param data     表单业务数据
	 * @param elements 表单元素
	 */
	void process(XFormPage page, StringBuilder template, BusinessDataEntity data, List<FormElementTag> elements);
}
