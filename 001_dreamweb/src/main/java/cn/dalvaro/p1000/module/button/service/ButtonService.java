package cn.dalvaro.p1000.module.button.service;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;

import javax.servlet.http.HttpServletRequest;

import xsf.IContextDictionary;

/**
 * 表单按钮
 */
public interface ButtonService {

	/**
	 * 当前流程节点的按钮栏 HTML（{xform-buttons}）
	 *
	 * @param data    表单业务数据，新建文档时可为 null
	 * @param dict    上下文（moduleId、flowId、nodeId、formId、moduleType）
	 * @param request 请求
	 */
	String flowButton(BusinessDataEntity data, IContextDictionary dict, HttpServletRequest request);
}
