// Stand-in for the maker's xsf library (not served by any registry): the request and response of one form request.
package xsf.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpContext {

	private final HttpServletRequest request;

	private final HttpServletResponse response;

	public HttpContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/** 可能为 null */
	public HttpServletResponse getResponse() {
		return response;
	}
}
