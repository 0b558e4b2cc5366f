package cn.dalvaro.p1000.module.xform.service;

import com.alibaba.fastjson.JSONArray;

/**
 * 表单属性联动
 */
public interface PropertyJointService {

	/**
	 * 表单的属性联动规则（G_PROPERTY_JOINT），页面中为 window._FORM_CONFIG_.propertyJoin
	 */
	JSONArray getFormPropertyJoinItems(String formId);
}
