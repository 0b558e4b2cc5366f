// Stand-in for the maker's xsf library (not served by any registry): the filter that answers form page requests.
package xsf.web.filter;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSONObject;

import cn.dalvaro.p1000.util.SuperKit;
import xsf.Config;
import xsf.ContextDictionary;
import xsf.exception.SafeException;
import xsf.web.HttpContext;
import xsf.web.WebHelper;

/**
 * 表单请求 {@code <ctx>/form/<表单ID>.xform?<参数>}：参数装入字典，"__VALUE" 为表单ID，
 * 解密参数（processDecryptParameters），由 build 生成页面并输出。
 * 参数被篡改时答 403，没有生成页面时答 404。
 */
public abstract class FormFilter implements Filter, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(FormFilter.class);

	/** 记下应用目录和上下文路径（Config.APPLICATION_PATH、CONTEXT_PATH） */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		ServletContext servletContext = filterConfig.getServletContext();
		Config.APPLICATION_PATH = servletContext.getRealPath("/");
		Config.CONTEXT_PATH = servletContext.getContextPath();
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		req.setCharacterEncoding("UTF-8");
		resp.setCharacterEncoding("UTF-8");

		HttpContext context = new HttpContext(req, resp);
		ContextDictionary dictionary = new ContextDictionary();
		for (Map.Entry<String, String[]> entry : req.getParameterMap().entrySet()) {
			// 多值参数以逗号拼接
			dictionary.put(entry.getKey(), String.join(",", entry.getValue()));
		}
		dictionary.put("__VALUE", WebHelper.getFormId(req));
		try {
			processDecryptParameters(req, dictionary);
		} catch (SafeException e) {
			logger.error("form parameters refused: " + req.getRequestURI() + ", " + e.getMessage());
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		StringBuilder page = build(context, dictionary);
		if (page == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().write(page.toString());
	}

	/**
	 * 解密参数。整个查询串是密文（没有 "&"，除末尾的填充外没有 "="）时，用平台的 SuperKit.decrypt 解密，
	 * 明文 "k=v&k=v" 装入字典；解不开时抛出 SafeException。
	 * 请求属性 "window._Q_" 设为全部参数（解密后的，或明文的）的 JSONObject，页面脚本由它取得。
	 */
	protected void processDecryptParameters(HttpServletRequest request, ContextDictionary dictionary)
			throws SafeException {
		JSONObject q = new JSONObject();
		String query = request.getQueryString();
		if (isEncrypted(query)) {
			String plain;
			try {
				plain = SuperKit.decrypt(query);
			} catch (Exception e) {
				throw new SafeException("参数解密失败：" + e.getMessage());
			}
			if (plain == null || plain.isEmpty()) {
				throw new SafeException("参数解密失败");
			}
			// 密文本身被容器当成了一个无值参数
			dictionary.remove(decode(query));
			for (String pair : plain.split("&")) {
				int index = pair.indexOf('=');
				String key = decode(index < 0 ? pair : pair.substring(0, index));
				String value = index < 0 ? "" : decode(pair.substring(index + 1));
				if (!key.isEmpty()) {
					dictionary.put(key, value);
					q.put(key, value);
				}
			}
		} else {
			for (String key : request.getParameterMap().keySet()) {
				q.put(key, dictionary.get(key));
			}
		}
		request.setAttribute("window._Q_", q);
	}

	/** 生成页面；返回 null 时答 404 */
	protected abstract StringBuilder build(HttpContext context, ContextDictionary dictionary);

	private static boolean isEncrypted(String query) {
		if (query == null || query.isEmpty() || query.indexOf('&') >= 0) {
			return false;
		}
		return query.replaceAll("(=|%3D|%3d)+$", "").indexOf('=') < 0;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}
}
