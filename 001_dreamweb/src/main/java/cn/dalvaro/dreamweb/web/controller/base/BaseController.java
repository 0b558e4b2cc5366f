/*
 * Base for controllers that builds Spring ModelAndView objects preloaded with context path, base
 * path, project id and an optional button style, and resolves view names as
 * projectId/prefix/module/view, taking the module from the subclass's package. Form and data-grid
 * variants add flags for project-level CSS files under the application path; grids also get
 * include tags for scripts and styles chosen from the session's font size and skin. It also turns
 * request parameters into a context dictionary, reads the request body, writes raw text to the
 * response, and derives base, scheme and IP-based URLs from the configured system path or from the
 * request.
 */
package cn.dalvaro.dreamweb.web.controller.base;

import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.IpLocalUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.xform.IncludeHelper;
import cn.dalvaro.mobile.p1000.common.util.MobileBaseUtil;
import cn.dalvaro.p1000.config.DBPersonalConfig;
import cn.dalvaro.p1000.flow.util.RequestWrapper;
import cn.dalvaro.p1000.util.SuperKit;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

import xsf.Config;
import xsf.ContextDictionary;
import xsf.IContextDictionary;
import xsf.web.Include;

public abstract class BaseController {
	/**
	 * Spring injects a proxy for a field of this type that resolves to the request bound to the
	 * current thread.
	 */
	@Autowired
	protected HttpServletRequest request;

	/** 视图前缀 */
	protected String viewPrefix = "module";

	/** 日志记录器 */
	protected final Logger log = LoggerFactory.getLogger(getClass());

	@Autowired
	private DBPersonalConfig dbPersonalConfig;

	/**
	 * 创建ModelAndView。
	 * 
	 * @param viewName
	 * @return
	 */
	protected ModelAndView view(String viewName) {
		ModelAndView view = new ModelAndView();
		// An empty name leaves the view name unset.
		if (StringUtil.isNotEmpty(viewName)) {
			view.setViewName(viewName);
		}

		HttpServletRequest request = getRequest();
		view.addObject("contextPath", request.getContextPath());
		view.addObject("basePath", getBasePath(request));
		view.addObject("projectId", SuperKit.getProjectId());

		// 平台的button样式定义
		if (StringUtil.isNotEmpty(SystemConfig.FORM_BUTTON_MODE)) {
			// For example, a mode of "x" yields "form-button-x".
			view.addObject("platformButtonStyle", "form-button-" + SystemConfig.FORM_BUTTON_MODE);
		}

		return view;
	}
	/**
	 * 创建表单页面视图
	 *
	 * @return
	 */
	protected ModelAndView viewForm() {
		return viewForm(null);
	}

	/**
	 * 创建表单页面视图
	 *
	 * @param viewName
	 * @return
	 */
	protected ModelAndView viewForm(String viewName) {
		ModelAndView view = view(viewName);

		// 项目级自定义表单的公共样式文件
		String resourcePath = SuperKit.getProjectId() + "/resource/css/common.css";
		// Resolved relative to Config.APPLICATION_PATH; when the file is missing the flag is left
		// out entirely rather than set to "false".
		File file = new File(Config.APPLICATION_PATH, resourcePath);
		if (file.exists()) {
			view.addObject("customFormResourceExist", "true");
		}

		return view;
	}

	/**
	 * 创建数据表格视图
	 * 
	 * @return
	 */
	protected ModelAndView viewDataGrid(String viewName) {
		ModelAndView view = view(viewName);

		HttpServletRequest request = getRequest();
		HttpSession session = request.getSession();

		// 获取用户当前列表样式设置
		String userFontSize = "";
		Object userFontSizeObject = session.getAttribute("CustomListStyle");
		if (userFontSizeObject != null) {
			userFontSize = userFontSizeObject.toString();
		}

		// Missing or empty session values fall back to "small" here and "blue" for the skin below.
		if (StringUtil.isEmpty(userFontSize)) {
			userFontSize = "small";
		}
		// 获取用户当前皮肤设置
		String userSkin = "";
		Object userSkinObject = session.getAttribute("portal_skin");
		if (userSkinObject != null) {
			userSkin = userSkinObject.toString();
		}
		if (StringUtil.isEmpty(userSkin)) {
			userSkin = "blue";
		}

		// The template path comes from the database config key SYS-SYS-0031; when it is empty, no
		// grid scripts or styles are included.
		String templatePath = SuperKit.getStringFromDBConfig("SYS-SYS-0031");

		// 加载列表常用脚本文件
		if (StringUtil.hasLength(templatePath)) {
			StringBuilder dataGridResourceList = new StringBuilder(50);
			// 列表通用样式脚本
			dataGridResourceList.append(IncludeHelper.includeResource(request, templatePath + "/js/custom-list.js", Include.IncludeType.JavaScript));
			dataGridResourceList.append(IncludeHelper.includeResource(request, templatePath + "/css/custom-list.css", Include.IncludeType.CSS));
			// 列表用户字号选择样式脚本
			dataGridResourceList.append(IncludeHelper.includeResource(request, templatePath + "/css/custom-list-" + userFontSize + ".css", Include.IncludeType.CSS));
			// 列表皮肤
			dataGridResourceList.append(IncludeHelper.includeResource(request, templatePath + "/css/custom-list-" + userSkin + ".css", Include.IncludeType.CSS));

			// Each include call may produce nothing, so the attribute is only set when some markup
			// was built.
			if (dataGridResourceList.length() > 0) {
				view.addObject("includeCustomResource", dataGridResourceList.toString());
			}
		}

		// 项目级自定义列表的公共样式文件
		String resourcePath = SuperKit.getProjectId() + "/resource/css/list-common.css";
		File file = new File(Config.APPLICATION_PATH, resourcePath);
		if (file.exists()) {
			view.addObject("customListResourceExist", "true");
		}

		return view;
	}

	/**
	 * 创建ModelAndView。 模块名取自当前类包名的倒数第二段，视图路径规则：项目id/视图前缀/模块名/视图名
	 * 
	 * @param viewName
	 * @return
	 */
	protected ModelAndView render(String viewName) {
		return render(viewName, new HashMap<String, Object>());
	}

	/**
	 * 创建ModelAndView并绑定视图数据。 视图路径见render(String viewName)方法
	 * 
	 * @param viewName
	 * @param data
	 * @return
	 */
	protected ModelAndView render(String viewName, Map<String, Object> data) {
		// The module is the second-to-last package segment, e.g. package a.b.user.web gives
		// "user"; a package with fewer than two segments leaves it null, and render then omits
		// that segment.
		String[] packageNames = getClass().getPackage().getName().split("\\.");
		String moduleName = null;
		if (packageNames != null && packageNames.length >= 2) {
			moduleName = packageNames[packageNames.length - 2];
		}

		return render(moduleName, viewName, data);
	}

	/**
	 * 创建ModelAndView 视图路径规则：项目id/视图前缀/moduleName/视图名
	 * 
	 * @param moduleName
	 * @param viewName
	 * @return
	 */
	protected ModelAndView render(String moduleName, String viewName) {
		return render(moduleName, viewName, new HashMap<String, Object>());
	}

	/**
	 * 创建ModelAndView并绑定视图数据。 视图路径见render(String moduleName, String viewName)方法
	 * 
	 * @param moduleName
	 * @param viewName
	 * @param data
	 * @return
	 */
	protected ModelAndView render(String moduleName, String viewName, Map<String, Object> data) {
		return render(this.viewPrefix, moduleName, viewName, data);
	}

	/**
	 * 创建ModelAndView 视图路径规则：项目id/prefix/moduleName/viewName
	 * 
	 * @param prefix
	 * @param moduleName
	 * @param viewName
	 * @return
	 */
	protected ModelAndView render(String prefix, String moduleName, String viewName) {
		// Null data is allowed; renderByFullPath skips null or empty maps.
		return render(prefix, moduleName, viewName, null);
	}

	/**
	 * 创建ModelAndView并绑定视图数据 视图路径规则：项目id/prefix/moduleName/viewName
	 * 
	 * @param prefix
	 * @param moduleName
	 * @param viewName
	 * @param data
	 * @return
	 */
	protected ModelAndView render(String prefix, String moduleName, String viewName, Map<String, Object> data) {
		// 组建视图为ModelAndView渲染视图添加文件加载路径前缀
		String projectId = SuperKit.getProjectId();

		// For projectId "p", prefix "module", module "user" and view "list", this builds
		// "p/module/user/list"; empty prefix or module segments are dropped, giving e.g. "p/list".
		StringBuffer vName = new StringBuffer(50);
		vName.append(projectId).append("/");
		if (StringUtil.isNotEmpty(prefix)) {
			vName.append(prefix).append("/");
		}
		if (StringUtil.isNotEmpty(moduleName)) {
			vName.append(moduleName).append("/");
		}
		vName.append(viewName);

		 return renderByFullPath(vName.toString(), data);

	}

	/**
	 * 根据完整路径渲染
	 * 
	 * @param viewName
	 * @return
	 */
	protected ModelAndView renderByFullPath(String viewName) {
		return renderByFullPath(viewName, null);
	}

	/**
	 * 根据完整路径渲染
	 * 
	 * @param viewName
	 * @param data
	 * @return
	 */
	protected ModelAndView renderByFullPath(String viewName, Map<String, Object> data) {
		ModelAndView view = view(viewName);

		if (data != null && !data.isEmpty()) {
			// Added after view() fills its defaults, so a data key such as "basePath" overrides
			// the default value.
			view.addAllObjects(data);
		}

		return view;
	}

	/**
	 * 获取终端IP
	 * 
	 * @param request
	 * @return
	 */
	protected String getIPAddress(HttpServletRequest request) {
		return IpLocalUtil.getIPAddress(request);
	}

	/**
	 * 通过请求参数获取上下文
	 * 
	 * @return
	 */
	public IContextDictionary getContextDictionary() {
		return this.getContextDictionary(this.getRequest());
	}

	/**
	 * 通过请求提构造上下文字典对象
	 * 
	 * @param request
	 * @return 上下文字典对象
	 */
	public IContextDictionary getContextDictionary(HttpServletRequest request) {
		ContextDictionary dictionary = new ContextDictionary();

		// 加入请求参数
		Map properties = request.getParameterMap();
		Iterator entries = properties.entrySet().iterator();
		String name = "";
		String value = "";
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			name = (String) entry.getKey();
			Object valueObj = entry.getValue();
			if (valueObj == null) {
				value = "";
			} else if (valueObj instanceof String[]) {
				String[] values = (String[]) valueObj;
				// 多值参数以逗号拼接
				StringBuilder joined = new StringBuilder();
				for (int i = 0; i < values.length; i++) {
					joined.append(values[i]).append(",");
				}
				// Drops the trailing comma, so a=1&a=2 becomes "1,2" and an empty array becomes
				// "".
				value = joined.length() > 0 ? joined.substring(0, joined.length() - 1) : "";
			} else {
				value = valueObj.toString();
			}

			dictionary.put(name, value);
		}

		// 加入basePath
		dictionary.put("basePath", getBasePath(request));

		return dictionary;
	}

	/**
	 * 获取post形式的json body
	 * 
	 * @param request
	 * @return
	 */
	public String getBody(HttpServletRequest request) {
		try {
			// On IOException the stack trace is printed and "" is returned, so callers cannot tell
			// a failed read from an empty body.
			return new RequestWrapper(request).getBody();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 输出
	 * 
	 * @param msg
	 */
	protected void write(String msg) {
		// getResponse returns null when no request is bound to the thread, so this must run while
		// handling a request.
		HttpServletResponse response = this.getResponse();
		// The message is sent as UTF-8 octet-stream text; println appends a line separator.
		response.setContentType("application/octet-stream;charset=utf-8");

		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.println(msg);
		} catch (IOException e) {
			log.error(msg, e);
		}
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		// 取得请求属性
		RequestAttributes reqAttr = RequestContextHolder.getRequestAttributes();
		if (reqAttr != null) {
			// The cast assumes a servlet environment, where the bound attributes are
			// ServletRequestAttributes.
			return ((ServletRequestAttributes) reqAttr).getResponse();
		} else {
			return null;
		}
	}
	/**
	 * 备注：获取当前请求协议
	 */
	protected String getScheme(HttpServletRequest request) {
		String basePath = getBasePath(request).toLowerCase();
		String scheme = "http";
		if(basePath.indexOf("https") >= 0) {
			scheme = "https";
		}
		return scheme;
	}
	/** 备注：获取基础项目路径 */
	protected String getBasePath(HttpServletRequest request) {
		// 未配置系统路径或开发模式下，使用请求地址
		String systemPath = getSystemPath(request);
		// An unconfigured system path or SystemConfig.DEV falls back to the request's scheme,
		// "://", Host header and context path.
		if (StringUtil.isEmpty(systemPath) || SystemConfig.DEV) {
			systemPath = request.getScheme() + "://" + request.getHeader("host") + request.getContextPath();
		}
		return systemPath;
	}

	@Deprecated
	public static String getDomain(String destination) {
		if (destination == null || destination.trim().equals(""))
			return "";
		String domain = null;
		try {
			URL url = new URL(destination);
			domain = url.getHost() + ":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return domain;
	}

	public String getSystemPath(HttpServletRequest request){
		return SuperKit.getSystemPath(request);
	}

	/**
	 * 备注：根据数据库配置返回项目基础路径
	 */
	@Deprecated
	public static String getProjectBasePath(HttpServletRequest request) {
		return SuperKit.getProjectBasePath(request);
	}

	/**返回URL地址，如果没有配置自定义系统路径的就用服务器的IP地址
	 * @param request
	 * @return
	 */
	protected String getRequestIpUrl(HttpServletRequest request) {
		String systemPath = getSystemPath(request);
		// 开发模式下不使用系统配置，返回请求协议+主机
		if (StringUtil.isEmpty(systemPath) || SystemConfig.DEV) {
			// Unlike getBasePath, this fallback leaves out the context path.
			systemPath = request.getScheme() + "://" + request.getHeader("host");
		} else {
			// 检测系统路径是否以“/”结尾,如果是就去掉，上下文路径固定以“/”开头
			if (systemPath.endsWith("/")) {
				// Trimming the slash first keeps the join with the context path, which always
				// starts with "/", free of a double slash.
				systemPath = systemPath.substring(0, systemPath.length() - 1);
			}
			// 检查配置的路径里面是否包含项目上下文路径,包含的话,去掉
			systemPath = systemPath.replaceAll(request.getContextPath(), "");
		}
		return systemPath;
	}
	
	/**
	 * @Description: 移动端基础路径
	 * @param request
	 * @param useLans 项目中配置的替换路径是否是内部ip
	 * @return
	 */
	protected String getMobileBasePath(HttpServletRequest request, Boolean useLans) {
		// useLans says whether the replacement path configured for the project is an internal IP.
		return MobileBaseUtil.getMobileBasePath(request, useLans);
	}

	/**
	 * @Description: 移动端基础路径
	 * @param request
	 * @return
	 */
	protected String getMobileBasePath(HttpServletRequest request) {
		return MobileBaseUtil.getMobileBasePath(request);
	}
}
