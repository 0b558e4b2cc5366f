// Stand-in for the maker's xsf library (not served by any registry): creates form pages from Spring prototype beans.
package xsf.web.ui;

import cn.dalvaro.dreamweb.util.SpringContextUtil;
import xsf.web.HttpContext;

public class PageFactory {

	/**
	 * 取名为 beanName 的页面 bean（原型，如 "xform"、"staticXForm"），设置请求上下文和表单形态。
	 * 没有该 bean 时抛出 IllegalStateException。
	 */
	public static IPage create(HttpContext context, String formType, String beanName) {
		Object bean = SpringContextUtil.getBean(beanName);
		if (!(bean instanceof IPage)) {
			throw new IllegalStateException("page bean not found: " + beanName);
		}
		IPage page = (IPage) bean;
		page.setHttpContext(context);
		page.setType(formType);
		return page;
	}
}
