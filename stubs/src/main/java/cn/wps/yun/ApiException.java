// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): error of a graph API call.
package cn.wps.yun;

/**
 * 图API调用失败：HTTP状态码与服务端返回的响应体
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;
	private final String responseBody;

	public ApiException(int code, String message, String responseBody) {
		super(message);
		this.code = code;
		this.responseBody = responseBody;
	}

	public int getCode() {
		return code;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
