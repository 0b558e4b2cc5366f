/*
 * Binds an unchangeable unit key to the current thread through a static ThreadLocal, read back
 * with get and cleared by passing null.
 */
package cn.dalvaro.p1000.module.database.context;

/**
 * 当前线程的单位（租户）标识，用于 Redis 键前缀和 SQL 的单位条件
 */
public class DataBaseContext {

	private static final ThreadLocal<DataBaseContext> LOCAL = new ThreadLocal<>();

	private final String unitKey;

	public DataBaseContext(String unitKey) {
		this.unitKey = unitKey;
	}

	/** 当前线程的上下文；没有时为 null */
	public static DataBaseContext get() {
		return LOCAL.get();
	}

	/** 绑定到当前线程，null 为解除 */
	public static void set(DataBaseContext context) {
		if (context == null) {
			// remove drops the thread's entry, so a pooled thread keeps no unit for the next task.
			LOCAL.remove();
		} else {
			LOCAL.set(context);
		}
	}

	public String getUnitKey() {
		return unitKey;
	}
}
