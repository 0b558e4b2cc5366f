// Stand-in for the maker's xsf library (not served by any registry): application paths and connection settings.
package xsf;

import java.util.Map;
import java.util.Properties;

import xsf.resource.ResourceManager;

public class Config {

	/** 应用根目录（servletContext.getRealPath("/")），由 web 层在启动时设置 */
	public static String APPLICATION_PATH;

	/** 应用上下文路径（servletContext.getContextPath()），由 web 层在启动时设置 */
	public static String CONTEXT_PATH = "";

	/** 默认数据库连接名 */
	public static String CONNECTION_KEY = "default";

	/**
	 * 连接配置：config/connection.properties 中以 "连接名." 开头的项（driver、url、user、password），
	 * 去掉前缀后返回；没有该连接时返回 null
	 */
	public static Properties getConectionDictionary(String connectionKey) {
		Properties all = (Properties) ResourceManager.getDictionarys(null).get("connection");
		if (all == null || connectionKey == null) {
			return null;
		}
		String prefix = connectionKey + ".";
		Properties props = new Properties();
		for (Map.Entry<Object, Object> e : all.entrySet()) {
			String name = (String) e.getKey();
			if (name.startsWith(prefix)) {
				props.setProperty(name.substring(prefix.length()), ((String) e.getValue()).trim());
			}
		}
		return props.isEmpty() ? null : props;
	}
}
