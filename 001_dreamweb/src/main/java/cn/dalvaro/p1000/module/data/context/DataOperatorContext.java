/*
 * Keeps a per-thread map of data-operation settings that callers read back as booleans.
 */
package cn.dalvaro.p1000.module.data.context;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据操作的线程存储
 */
public class DataOperatorContext {

	private static final ThreadLocal<Map<String, Object>> STORE = ThreadLocal.withInitial(HashMap::new);

	private DataOperatorContext() {
	}

	/** 线程存储中 key 的布尔值；没有时为 false */
	public static boolean getBooleanStoreValue(String key) {
		Object value = STORE.get().get(key);
		// A missing key becomes the text "null" and parses to false; the string "true" in any
		// letter case gives true.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}
}
