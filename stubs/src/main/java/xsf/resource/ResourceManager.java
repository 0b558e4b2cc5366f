// Stand-in for the maker's xsf library (not served by any registry): settings read from the classpath dictionaries config/*.properties.
package xsf.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import xsf.Value;

public class ResourceManager {

	/** 字典名 = config 下的文件名：setting（应用配置项）、connection（数据库连接） */
	private static final String[] NAMES = { "setting", "connection" };

	private static final Map<String, Object> DICTIONARYS = new LinkedHashMap<String, Object>();

	static {
		for (String name : NAMES) {
			InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream("config/" + name + ".properties");
			if (in == null) {
				continue;
			}
			Properties props = new Properties();
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				props.load(reader);
			} catch (IOException e) {
				throw new IllegalStateException("config/" + name + ".properties: " + e.getMessage(), e);
			}
			DICTIONARYS.put(name, props);
		}
	}

	/** 已加载的全部字典（按名称），scope 不区分 */
	public static Map<String, Object> getDictionarys(String scope) {
		return DICTIONARYS;
	}

	/** setting 中的配置项；没有时返回 null */
	public static String getAppKey(String key) {
		Properties setting = (Properties) DICTIONARYS.get("setting");
		String value = setting == null ? null : setting.getProperty(key);
		return value == null ? null : value.trim();
	}

	public static String getAppKey(String key, String def) {
		String value = getAppKey(key);
		return value == null || value.isEmpty() ? def : value;
	}

	public static boolean getAppKey(String key, boolean def) {
		String value = getAppKey(key);
		return value == null || value.isEmpty() ? def : Value.getBoolean(value);
	}

	public static int getAppKey(String key, int def) {
		return (int) getAppKey(key, (long) def);
	}

	public static long getAppKey(String key, long def) {
		String value = getAppKey(key);
		try {
			return value == null || value.isEmpty() ? def : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
