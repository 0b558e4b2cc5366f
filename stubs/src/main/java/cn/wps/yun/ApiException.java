// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): error of a graph API call.
package cn.wps.yun;

/**
 * 图API调用失败：说明与服务端返回的响应体
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String responseBody;

	public ApiException(String message, String responseBody) {
		super(message);
		this.responseBody = responseBody;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
