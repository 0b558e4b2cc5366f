package cn.dalvaro.p1000.module.xform.data;

import cn.dalvaro.dreamweb.xform.XFormPage;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;

import javax.servlet.http.HttpServletRequest;

import xsf.IContextDictionary;

/**
 * 表单的定制钩子：项目中名为 "XForm_<formId>" 的 bean（没有时用克隆来源表单的 bean）
 */
public interface CustomXForm {

	/** 加载控件标签之前 */
	default void initCustomForm(HttpServletRequest request, IContextDictionary dict, String pk) {
	}

	/** 生成控件之前，可修改数据和 dict；之后重新读取主表行 */
	default void beforeInitXForm(XFormPage page, String pk, BusinessDataEntity data, IContextDictionary dict) {
	}

	/** 全部占位符处理之后 */
	default void afterInitXForm(XFormPage page, String pk, BusinessDataEntity data, IContextDictionary dict) {
	}
}
