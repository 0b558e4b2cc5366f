/*
 * Sends an already-encoded form body by HTTP POST and returns the response text decoded as UTF-8.
 * A non-2xx status raises IOException, and the connection is disconnected whether or not the call
 * succeeds.
 */
package cn.dalvaro.p1000.flow.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * HTTP POST（application/x-www-form-urlencoded）
 */
public class PostHelper {

	/**
	 * Milliseconds: 10 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private PostHelper() {
	}

	/**
	 * 发送POST请求
	 *
	 * @param url 地址
	 * @param params 已编码的参数串，如 a=1&b=2
	 * @return 响应内容
	 * @throws IOException 连接失败或响应状态不是2xx
	 */
	public static String sendPost(String url, String params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				// A null params string sends an empty body.
				out.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
			}
			int status = conn.getResponseCode();
			// Any status outside 200 to 299 throws, so 500 fails here, while 204 returns an empty
			// string.
			if (status < 200 || status >= 300) {
				throw new IOException("POST " + url + " 返回状态 " + status);
			}
			try (InputStream in = conn.getInputStream()) {
				return IOUtils.toString(in, StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}
}
