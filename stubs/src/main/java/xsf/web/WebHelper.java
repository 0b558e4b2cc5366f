// Stand-in for the maker's xsf library (not served by any registry): web request helpers.
package xsf.web;

import javax.servlet.http.HttpServletRequest;

public class WebHelper {

	/**
	 * 移动端表单请求：带参数 hd（移动端类型），或地址含 "fn/"（移动端路径）。
	 * 在解密参数之前调用，只看明文的请求数据。
	 */
	public static boolean isMobileForm(HttpServletRequest request) {
		String hd = request.getParameter("hd");
		if (hd != null && !hd.isEmpty()) {
			return true;
		}
		String uri = request.getRequestURI();
		return uri != null && uri.contains("fn/");
	}
}
