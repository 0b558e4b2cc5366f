// Stand-in for the maker's xsf library (not served by any registry): a form page made of a master page and the form HTML.
package xsf.web.ui.xform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import xsf.Config;
import xsf.web.Include;
import xsf.web.ui.Page2;

/**
 * 页面生成：processMaster（母版页中的 {xform-content} 换成表单 HTML）→ processXSFTag（子类生成控件）
 * → processIncludes（子类填充其余占位符）→ 返回当前的 template。
 */
public abstract class Page extends Page2 {

	private static final Logger logger = LoggerFactory.getLogger(Page.class);

	private static final String CONTENT = "{xform-content}";

	/** 页面内容 */
	protected StringBuilder template;

	/** 页面脚本：Include 或 ScriptVariables，按加入顺序输出 */
	protected Map<String, Object> scripts = new LinkedHashMap<String, Object>();

	/** 页面样式 */
	protected Map<String, Object> styles = new LinkedHashMap<String, Object>();

	/** 没有母版页时返回 null */
	@Override
	public StringBuilder build(HttpServletRequest request, BusinessDataEntity datas) {
		processMaster(request, datas);
		if (template == null) {
			return null;
		}
		processXSFTag();
		processIncludes();
		return getTemplate();
	}

	/** template = 母版页，其中 {xform-content} 换成表单 HTML；没有母版页时 template = null */
	protected void processMaster(HttpServletRequest request, BusinessDataEntity datas) {
		String master = getMaster();
		if (master == null) {
			template = null;
			return;
		}
		template = new StringBuilder(master);
		int index = template.indexOf(CONTENT);
		if (index >= 0) {
			String content = form.getTemplate();
			template.replace(index, index + CONTENT.length(), content == null ? "" : content);
		}
	}

	/**
	 * 母版页 HTML：路径为表单的 master，先在应用目录下找，再找类路径的 META-INF/resources/ 和类路径根；
	 * master 为 "empty" 时是只含表单内容的空母版；找不到时返回 null。
	 */
	protected String getMaster() {
		String master = form != null ? form.getMaster() : null;
		if (master == null || master.isEmpty()) {
			return null;
		}
		if ("empty".equalsIgnoreCase(master)) {
			return CONTENT;
		}
		String path = master.startsWith("/") ? master.substring(1) : master;
		try {
			if (Config.APPLICATION_PATH != null) {
				File file = new File(Config.APPLICATION_PATH, path);
				if (file.isFile()) {
					return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
				}
			}
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			for (String name : new String[] { "META-INF/resources/" + path, path }) {
				InputStream in = loader.getResourceAsStream(name);
				if (in != null) {
					try {
						return IOUtils.toString(in, StandardCharsets.UTF_8);
					} finally {
						in.close();
					}
				}
			}
		} catch (IOException e) {
			logger.error("master page unreadable: " + master, e);
			return null;
		}
		logger.error("master page not found: " + master);
		return null;
	}

	/** 生成控件（子类实现） */
	public void processXSFTag() {
	}

	/** 填充其余占位符（子类实现） */
	public void processIncludes() {
	}

	/**
	 * 分屏比例（十二分之几，如 "7" 或 "7:5" 取左侧的 7）；空或无法解析时为 6（各半）
	 */
	protected int parseRate(String rate) {
		String digits = rate == null ? "" : rate.trim().replaceAll("^(\\d+).*$", "$1");
		if (!digits.matches("\\d{1,2}")) {
			return 6;
		}
		return Math.min(Integer.parseInt(digits), 12);
	}

	protected String getStyles() {
		return join(styles);
	}

	protected String getScripts() {
		return join(scripts);
	}

	private static String join(Map<String, Object> items) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items.values()) {
			sb.append(item);
		}
		return sb.toString();
	}

	@Override
	public void setScript(String key, Include include) {
		scripts.put(key, include);
	}

	@Override
	public void setStyle(String key, Include include) {
		styles.put(key, include);
	}

	public void setTemplate(StringBuilder template) {
		this.template = template;
	}

	@Override
	public StringBuilder getTemplate() {
		return template;
	}
}
