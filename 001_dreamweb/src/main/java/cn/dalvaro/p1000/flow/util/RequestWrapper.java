package cn.dalvaro.p1000.flow.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

/**
 * 缓存请求体（UTF-8），可重复读取
 */
public class RequestWrapper extends HttpServletRequestWrapper {

	private final String body;

	public RequestWrapper(HttpServletRequest request) throws IOException {
		super(request);
		// The original stream is consumed here. A body in another charset is decoded as UTF-8, and
		// its re-encoded bytes may differ from what was sent.
		this.body = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8);
	}

	public String getBody() {
		return body;
	}

	@Override
	public ServletInputStream getInputStream() {
		// Each call builds a new stream from the start of the body, which lets every reader see
		// the full content.
		final ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
		return new ServletInputStream() {
			@Override
			public int read() {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				// Finished once the in-memory stream has no bytes left.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
				// Non-blocking reads are not supported, and registering a listener throws.
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public BufferedReader getReader() {
		return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
	}
}
