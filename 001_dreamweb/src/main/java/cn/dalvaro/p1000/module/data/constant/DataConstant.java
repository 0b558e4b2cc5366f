/*
 * Holds shared constants for data operations: the platform tables exempt from unit filtering, the
 * thread-store key that turns unit conditions off, and a command-line flag. The flag is read once
 * from a system property when the class loads.
 */
package cn.dalvaro.p1000.module.data.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 数据操作常量
 */
public class DataConstant {

	private DataConstant() {
	}

	/** 没有 CREATE_UNITID 列、不按单位过滤的表（平台定义表） */
	public static final List<String> NOT_CREATE_UNIT_TABLE_LIST = Collections.unmodifiableList(Arrays.asList(
			"G_CONFIG", "G_MODULE", "G_FORM", "G_FORMELEMENT", "G_FORM_TEMPLATE", "G_TEMPLATE", "G_MODULE_METADATA",
			"G_MODULE_METADATA_FIELD", "G_FLOW_METADATA"));

	/** 线程存储中为 true 时不拼接单位条件 */
	public static final String IGNORE_UNIT_QUERY = "ignoreUnitQuery";

	/** 以命令行工具运行（系统属性 dreamweb.cmd=true）时单位固定 */
	public static final boolean RUN_ENV_CMD = Boolean.getBoolean("dreamweb.cmd");
}
