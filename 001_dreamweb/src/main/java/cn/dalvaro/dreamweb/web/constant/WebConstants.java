/*
 * Shared constants for web responses: message type tags, a query success message, result codes, a
 * session user key, byte-size multipliers and row-state flags.
 */
package cn.dalvaro.dreamweb.web.constant;

public class WebConstants {
	public static final String MESSAGE_TYPE_SUCCESS = "success";
	public static final String MESSAGE_TYPE_ERROR = "error";
	public static final String MESSAGE_TYPE_INFO = "info";
	public static final String QUERY_SUCCESS= "查询数据成功！";
	public static final String MESSAGE_TYPE_WARNING = "warning";
	public static final String MESSAGE_TYPE_QUESTION = "question";
	

	/** 系统处理成功编码 */
	public static final String CODE_SUCCESS = "200";
	/** 系统处理失败编码 */
	public static final String CODE_ERROR = "500";

	/** 本地用户常量 */
	public static final String LOCAL_CLIENT_USER = "LOCAL_CLINET_USER";
	/** 本地用户常量（已废弃，请使用LOCAL_CLIENT_USER） */
	@Deprecated
	public static final String LOCAL_CLINET_USER = "LOCAL_CLINET_USER";
	/** 未定义（undefined） */
	public static final String UNDEFINED = "undefined";

	/** 字节（kb,Mb,Gb） */
	public static final long KB = 1024;
    /**
     * Equals 1024 * 1024.
     */
    public static final long MB = 1048576;
    /**
     * The product 1073741824 is computed in int arithmetic, which still fits below
     * Integer.MAX_VALUE, and is then widened to long.
     */
    public static final long GB = 1024*1024*1024;

    /**
     * Row state -1, paired with ROWSTAE_VALID = 1 below.
     */
    public static final Integer ROWSTAE_DELETE=-1;

    public static final Integer ROWSTAE_VALID=1;
}
