/*
 * Sends GET and PUT requests with Apache HttpClient and returns the response body as UTF-8 text.
 * Each public method builds a request and hands it to execute, which applies the shared timeouts
 * and the headers. Every exception, from a bad URI to a socket timeout, is logged and turned into
 * null. A failed call therefore looks the same as a response without a body. The HTTP status is
 * not checked, so the body of an error response is returned like any other.
 */
package cn.dalvaro.dreamweb.util;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP请求工具：返回响应内容，失败时返回null
 */
public class HttpClientUtil {

    private static Logger logger = LoggerFactory.getLogger(HttpClientUtil.class);

    /**
     * Timeouts are in milliseconds: 10 s to connect, 10 s to obtain a connection from the manager,
     * and 30 s of silence while reading.
     */
    private static final RequestConfig CONFIG = RequestConfig.custom()
            .setConnectTimeout(10000).setConnectionRequestTimeout(10000).setSocketTimeout(30000).build();

    private HttpClientUtil() {
    }

    public static String doGet(String url) {
        return doGet(url, null, null);
    }

    public static String doGet(String url, Map<String, String> params) {
        return doGet(url, params, null);
    }

    /**
     * GET请求，参数编码后拼到查询串
     */
    public static String doGet(String url, Map<String, String> params, Map<String, String> headers) {
        try {
            URIBuilder builder = new URIBuilder(url);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addParameter(entry.getKey(), entry.getValue());
                }
            }
            return execute(new HttpGet(builder.build()), headers);
        } catch (Exception e) {
            logger.error("GET " + url + " 失败", e);
            return null;
        }
    }

    /**
     * PUT请求，参数以JSON请求体发送
     */
    public static String doPut(String url, Map<String, String> params, Map<String, String> headers) {
        try {
            HttpPut put = new HttpPut(url);
            // The whole params map becomes one JSON object body, e.g. {"a":"1"}.
            put.setEntity(new StringEntity(JSON.toJSONString(params), ContentType.APPLICATION_JSON));
            return execute(put, headers);
        } catch (Exception e) {
            logger.error("PUT " + url + " 失败", e);
            return null;
        }
    }

    /**
     * PUT请求，请求体为给定的JSON文本
     */
    public static String doPutJson(String url, String json) {
        try {
            HttpPut put = new HttpPut(url);
            put.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
            return execute(put, null);
        } catch (Exception e) {
            logger.error("PUT " + url + " 失败", e);
            return null;
        }
    }

    private static String execute(HttpRequestBase request, Map<String, String> headers) throws Exception {
        request.setConfig(CONFIG);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // setHeader replaces an earlier header of the same name instead of adding a second
                // one.
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }
        // A new client is created per call and closed together with the response by
        // try-with-resources, so no connection is reused between calls.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            // A response without an entity returns null, the same value used for failures.
            return response.getEntity() == null ? null
                    : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
