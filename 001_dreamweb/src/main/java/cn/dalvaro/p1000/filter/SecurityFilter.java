/*
 * Runs the rest of the filter chain and catches any I/O, servlet or runtime exception it throws.
 * If the response is not yet committed, it stores the exception, request URI and Referer as
 * request attributes and forwards to the error rethrow controller path. Committed responses and
 * non-HTTP requests get the original exception rethrown.
 */
package cn.dalvaro.p1000.filter;

import cn.dalvaro.dreamweb.init.SystemConfig;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 过滤器链中抛出的异常转交 /ctrl/error/rethrow（ErrorController），由统一异常处理应答
 */
public class SecurityFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try {
			chain.doFilter(request, response);
		} catch (IOException | ServletException | RuntimeException e) {
			// After commit the response can no longer be forwarded, so the exception propagates
			// unchanged.
			if (response.isCommitted() || !(request instanceof HttpServletRequest)) {
				throw e;
			}
			HttpServletRequest req = (HttpServletRequest) request;
			Throwable ex = e;
			// A ServletException whose root cause is an Exception is unwrapped, so the error
			// handler gets the underlying cause.
			if (e instanceof ServletException && ((ServletException) e).getRootCause() instanceof Exception) {
				ex = ((ServletException) e).getRootCause();
			}
			req.setAttribute("FILTER_EX", ex);
			req.setAttribute("__rethrowRequest", req.getRequestURI());
			req.setAttribute("__rethrowReferer", req.getHeader("Referer"));
			// Buffered body output is cleared so the error page does not follow partial content;
			// headers and status stay as they are.
			response.resetBuffer();
			req.getRequestDispatcher("/" + SystemConfig.CONTROLLER_NAME + "/error/rethrow").forward(request, response);
		}
	}
}
