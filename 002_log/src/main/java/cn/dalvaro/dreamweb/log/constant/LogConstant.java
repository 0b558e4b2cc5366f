package cn.dalvaro.dreamweb.log.constant;

/**
 * 日志框架常量类
 * @ClassName: LogConstant
 * @Description: 日志框架常量类
 */
public class LogConstant {
    /**
     * 配置文件
     */
    final public static String INTERFACE_PROPERTIES_FILE = "log-sdk";
    /**
     * 日志服务接口URL
     */
    final public static String INTERFACE_URL = "api/log/add";
    /**
     * 配置文件中AppCode的key
     */
    final public static String INTERFACE_APP_CODE = "APP_CODE";
    /**
     * 配置文件中AppKey的key
     */
    final public static String INTERFACE_APP_KEY = "APP_KEY";
    /**
     * 配置文件中服务协议的key
     */
    final public static String INTERFACE_LOGSERVICE_SCHEME = "LOGSERVICE_SCHEME";
    /**
     * 配置文件中服务IP的key
     */
    final public static String INTERFACE_LOGSERVICE_IP = "LOGSERVICE_IP";
    /**
     * 配置文件中服务端口的key
     */
    final public static String INTERFACE_LOGSERVICE_PORT = "LOGSERVICE_PORT";
    /**
     * 配置文件中服务名称的key
     */
    final public static String INTERFACE_LOGSERVICE_NAME = "LOGSERVICE_NAME";
    /**
     * 配置文件中是否调试模式的key
     */
    final public static String INTERFACE_LOGSERVICE_DEBUGGER = "DEBUGGER";
    /**
     * 调试模式下的值
     */
    final public static String IS_DEBUGER = "true";
    /**
     * 日志服务名称默认值
     */
    final public static String DEFAULT_LOGSERVICE_NAME = "logService";
    /**
     * 日志服务协议默认值
     */
    final public static String DEFAULT_LOGSERVICE_SCHEME = "https";
}
