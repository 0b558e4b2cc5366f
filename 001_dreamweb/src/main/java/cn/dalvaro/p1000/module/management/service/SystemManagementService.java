/*
 * Looks up a form's custom style in G_FORM_STYLE by the formId in the request dictionary and wraps
 * the result in a MessageBean.
 */
package cn.dalvaro.p1000.module.management.service;

import cn.dalvaro.dreamweb.bean.MessageBean;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.util.SuperKit;

import org.springframework.stereotype.Service;

import xsf.IContextDictionary;
import xsf.data.DBManager;
import xsf.data.Sql;

/**
 * 系统管理
 */
@Service
public class SystemManagementService {

	/**
	 * 表单（dictionary中的formId）的自定义样式（G_FORM_STYLE）：有时为success，message为样式内容
	 */
	public MessageBean getFormStyle(IContextDictionary dictionary) {
		String formId = dictionary.getString("formId");
		if (StringUtil.isEmpty(formId)) {
			return SuperKit.error("表单ID为空");
		}
		Sql sql = new Sql("SELECT STYLE_CONTENT FROM G_FORM_STYLE WHERE FORM_ID = ?");
		sql.addParameter("FORM_ID", formId);
		String style = DBManager.getFieldStringValue(sql);
		// An empty style value, or none at all, gives the error message; otherwise the style text
		// becomes the success message.
		return StringUtil.isEmpty(style) ? SuperKit.error("表单未设置样式") : SuperKit.success(style);
	}
}
