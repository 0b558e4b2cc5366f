/*
 * Implemented by request types that expose their parameters as HttpParamers.
 */
package cn.dalvaro.dreamweb.util.http;

public interface HttpRequest {
	HttpParamers getHttpParamers();
}
