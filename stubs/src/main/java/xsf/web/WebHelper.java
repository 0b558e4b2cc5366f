// Stand-in for the maker's xsf library (not served by any registry): web request helpers.
package xsf.web;

import javax.servlet.http.HttpServletRequest;

import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import xsf.ContextDictionary;

public class WebHelper {

	/**
	 * 移动端表单请求：带参数 hd（移动端类型），或地址含 "fn/"（移动端路径），
	 * 或地址中的表单（/form/<表单ID>.xform）形态为 2（手机）、3（平板）。
	 * 在解密参数之前调用，只看明文的请求数据（查询串整个加密时没有明文参数）。
	 */
	public static boolean isMobileForm(HttpServletRequest request) {
		String hd = request.getParameter("hd");
		if (hd != null && !hd.isEmpty()) {
			return true;
		}
		String uri = request.getRequestURI();
		if (uri != null && uri.contains("fn/")) {
			return true;
		}
		if (uri != null && uri.endsWith(".xform")) {
			ContextDictionary dict = new ContextDictionary();
			dict.put("formId", getFormId(request));
			String formType = JSONUtil.getString(SpringContextUtil.getBean(XFormDao.class).getForm(dict), "formType");
			return "2".equals(formType) || "3".equals(formType);
		}
		return false;
	}

	/** 地址最后一段去掉 ".xform"：/app/form/abc.xform 得 abc */
	public static String getFormId(HttpServletRequest request) {
		String uri = request.getRequestURI();
		int semicolon = uri.indexOf(';');
		if (semicolon >= 0) {
			uri = uri.substring(0, semicolon);
		}
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		return name.endsWith(".xform") ? name.substring(0, name.length() - ".xform".length()) : name;
	}
}
