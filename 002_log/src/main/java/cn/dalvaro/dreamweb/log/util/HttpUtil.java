/*
 * Posts form-encoded bodies over HttpURLConnection: getMapStr builds such a body from a map, and
 * post sends it. Instead of throwing, post returns the response text or a string starting with
 * "error: ".
 */
package cn.dalvaro.dreamweb.log.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP工具类
 */
public class HttpUtil {

    /**
     * 参数拼接为 k=v&k=v，值经UTF-8编码
     */
    public static String getMapStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's iteration order and only values are encoded: {a="x y",
            // b=null} gives "a=x+y&b=".
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=')
                        .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * 以表单方式POST，返回响应内容；失败时返回错误信息
     */
    public static String post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // A 4xx or 5xx reply is read from the error stream and returned like a normal body.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // The error stream can be null when no body was sent; the result is then an empty
            // string.
            if (in != null) {
                try (InputStream is = in) {
                    is.transferTo(buf);
                }
            }
            return buf.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            // Timeouts, refused connections, a bad URL or a null body all end here as "error: "
            // plus the exception message.
            return "error: " + e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
