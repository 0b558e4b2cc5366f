package cn.dalvaro.dreamweb.util.http;

/**
 * Http method for request
 */

public enum HttpMethod {
	/**
	 * The constant names equal the standard HTTP verbs, so name() gives the method string.
	 */
	DELETE,GET,HEAD,POST,PUT,OPTIONS
}
