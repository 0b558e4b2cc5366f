// Stand-in for stagemonitor's web-servlet module (not served by any registry): registers the monitoring filter on the servlet context.
package org.stagemonitor.web.servlet.initializer;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监控初始化：在 servlet 上下文上注册请求监控过滤器 "stagemonitor"（映射 /*），记录每个请求的耗时。
 * 不连接任何监控后端。
 */
public class ServletContainerInitializerUtil {

	public static final String FILTER_NAME = "stagemonitor";

	private ServletContainerInitializerUtil() {
	}

	/**
	 * Registers only this one filter, which just logs each request; stagemonitor's own web module
	 * instead collects request metrics and traces and reports them to configured backends such as
	 * Elasticsearch.
	 */
	public static void registerStagemonitorServletContainerInitializers(ServletContext servletContext) {
		// 已注册时 addFilter 返回 null，不重复映射
		FilterRegistration.Dynamic filter = servletContext.addFilter(FILTER_NAME, new RequestMonitorFilter());
		if (filter != null) {
			filter.setAsyncSupported(true);
			filter.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), false, "/*");
		}
	}

	/** 记录请求方法、地址、状态与耗时 */
	public static class RequestMonitorFilter implements Filter {

		private static final Logger log = LoggerFactory.getLogger(RequestMonitorFilter.class);

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			long start = System.nanoTime();
			try {
				chain.doFilter(request, response);
			} finally {
				if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
					log.info("{} {} -> {} in {} ms", ((HttpServletRequest) request).getMethod(),
							((HttpServletRequest) request).getRequestURI(), ((HttpServletResponse) response).getStatus(),
							(System.nanoTime() - start) / 1000000);
				}
			}
		}
	}
}
