package cn.dalvaro.dreamweb.util.http;

/**
 * 请求参数（HttpRequest.getHttpParamers的返回类型，当前无成员被调用）
 */
public class HttpParamers {
}
