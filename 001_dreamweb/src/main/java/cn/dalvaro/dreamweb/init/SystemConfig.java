/*
 * Central store of static system settings, filled in three stages. The static block reads app keys
 * with defaults and copies the "setting" dictionary into settingMap when the class loads. appInit,
 * called from ApplicationContextListener with the servlet context, sets the log level, RSA keys
 * and security properties. init reads database-backed settings through SuperKit and DBConfig. All
 * fields are public and mutable, so a reader sees whichever stages have run so far.
 */
package cn.dalvaro.dreamweb.init;

import cn.dalvaro.dreamweb.util.DateFormatUtil;
import cn.dalvaro.dreamweb.util.DiagnosisTool;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.RSAUtils;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.p1000.config.DBConfig;
import cn.dalvaro.p1000.im.constants.IMConstants;
import cn.dalvaro.p1000.im.util.IMUtil;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.Value;
import xsf.resource.ResourceManager;
import xsf.util.StringHelper;

public class SystemConfig {
	private static Logger logger = LoggerFactory.getLogger(SystemConfig.class);
	@Deprecated
	public static String CONTROLLER_NAME = "ctrl";
	@Deprecated
	public static String SYSTEM_RUNTIME = "web";
	
	/**
	 * Assigned a map in the static block; the map stays empty when the dictionaries hold no
	 * "setting" entry.
	 */
	public static Map<String, String> settingMap = null;
	public static boolean DEBUG = false; // 是否开启速记日志
	
	public static boolean DEV = false; // 是否开启开发者模式
	
	/**
	 * Default 100, replaced by the TimeConsume app key when it is set.
	 */
	public static long WARN_TIME_CONSUME = 100; // 执行时间较长的listener的通知阀值

	//文件自动归档后存放目录
	public static String ATTACH_INFO;
	
	// 附件上传允许最大大小
	public static int ATTACH_MAX_SIZE;

	// Log4j日志输出级别
	public static String LOG4J_LOG_LEVEL;
	

	// 是否使用MQ服务
	public static String USE_MQ;
	/** 根单位ID */
	public static String ROOT_UNIT_ID;
	
	/** SAAS模式：多租户:m;普通:其他 **/
	public static String SAAS_SYSTEM_MODE;

	// 是否开启性能测试模式
	public static boolean PERFORMANCE_MODE;

	// 静态文件版本号
	public static String VERSION;
	public static String MOBILE_RUNTIME; //移动端模式，web:单机部署，all：集群部署
	
	/**自建项目（X5）是否使用支撑项目模块 */
	public static boolean USE_BASE_PROJECT;
	public static boolean FORM_SHOW_VERIFY; //是否开启在表单显示中心
	public static String FORM_BUTTON_MODE; //表单按钮的显示方式，bottom：最底部，4-3-3，经典模式
	
	/**附件下载是否需要解密 */
	public static String ATTACH_DOWN;
	public static String DECRYPT_RSA = "RSA";//是否启用RSA加解密算法
	/**加解密厂商 **/
	public static String CRYPTO_VENDOR = "";
	/**加解密厂商配置 **/
	public static String CRYPTO_VENDOR_CONFIG = "";
	/**检验厂商 **/
	public static String VERIFY_VENDOR = "";
	/** 启用验签功能*/
	public static boolean ENABLE_VERIFY;

	/**
	 * 数据库是否区分表名、视图名的大小写
	 */
	public static boolean LOWER_CASE_TABLE_NAMES;
	
	public static int BATCH_EXECUTE_LOG_SIZE;
	
	/**
	 * Copy-on-write, so the list can be iterated while other threads add entries without
	 * ConcurrentModificationException.
	 */
	public static List<String> RUNTIME_PRODUCT_LIST = new CopyOnWriteArrayList<String>();
	public static Properties SECURITY_PROPS = new Properties();
	public static Map<String, JSONObject> PRODUCT_CONFIGPROPS = new HashMap<String, JSONObject>();
	
	static{
		DEBUG = ResourceManager.getAppKey("SystemDebug", false);
		DEV = ResourceManager.getAppKey("Dev", false);
		WARN_TIME_CONSUME = ResourceManager.getAppKey("TimeConsume", 100L);
		BATCH_EXECUTE_LOG_SIZE = ResourceManager.getAppKey("BatchExecuteLogSize", 5);
		PERFORMANCE_MODE = ResourceManager.getAppKey("PerformanceMode", false);
		MOBILE_RUNTIME = ResourceManager.getAppKey("MobileRuntime");
		USE_BASE_PROJECT = ResourceManager.getAppKey("UseBaseProject", false);
		LOWER_CASE_TABLE_NAMES = ResourceManager.getAppKey("LOWER_CASE_TABLE_NAMES", false);
		FORM_BUTTON_MODE = ResourceManager.getAppKey("FORM_BUTTON_MODE", "");
		settingMap = new HashMap<String, String>();
		// Copies every entry of the "setting" Properties into settingMap as String pairs, so
		// getAppKey can look them up; each key and value is cast to String.
		Properties settings = ((Properties)ResourceManager.getDictionarys(null).get("setting"));
		if(settings!=null){
			Iterator iter = settings.keySet().iterator();
			while(iter.hasNext()){
				String key = (String)iter.next();
				String val = (String) settings.get(key);
				settingMap.put(key, val);
			}
		}
	}

	public static void init() {
		ATTACH_INFO = SuperKit.getStringFromDBConfig("SYS-ATTACH-0001");
		ATTACH_MAX_SIZE = SuperKit.getAllowedMaxFileSize();
		USE_MQ = DBConfig.getString("SYS-SYS-0013");
		ROOT_UNIT_ID = SuperKit.getStringFromDBConfig("SYS-SYS-0002");
		SAAS_SYSTEM_MODE = SuperKit.getStringFromDBConfig("SYS-SAAS-0001");
		// Appends the current hour to the configured base: base "v2" becomes "v2" plus ten digits
		// for year, month, day and hour. The value stays fixed at the hour init ran until init
		// runs again.
		VERSION = SuperKit.getStringFromDBConfig("SYS-SYS-0025") + DateFormatUtil.format(new Date(), "yyyyMMddHH");
		FORM_SHOW_VERIFY = ValueUtil.getBoolean(SuperKit.getStringFromDBConfig("SYS-FORM-0001"), true);
		ATTACH_DOWN = DBConfig.getString("SYS-ATTACH-0049");
		CRYPTO_VENDOR = SuperKit.getStringFromDBConfig("SYS-SEC-0025");
		VERIFY_VENDOR = SuperKit.getStringFromDBConfig("SYS-SEC-0026");
		// True only when the value is exactly "1"; any other value, empty included, leaves
		// verification off.
		ENABLE_VERIFY = "1".equals(SuperKit.getStringFromDBConfig("SYS-SEC-0034"));
		CRYPTO_VENDOR_CONFIG = SuperKit.getStringFromDBConfig("SYS-SEC-0036");
		JSONObject config = IMUtil.getIMConfig();
		// The "expire" entry of the IM config replaces IMConstants.EXPIRE_TIME, and the field's
		// current value is the fallback when the entry is absent.
		IMConstants.EXPIRE_TIME = JSONUtil.getInt(config, "expire", IMConstants.EXPIRE_TIME);//IM服务器缓存时间
	}

	/**
	 * 全局初始化
	 * 
	 * @param servletContext
	 */
	public static void appInit(ServletContext servletContext) {
		// Log4J日志配置
		String basePath = servletContext.getRealPath("/");
		LOG4J_LOG_LEVEL = DiagnosisTool.getDreamWebLogger(basePath);
		RSAUtils.initRsaKey();
		loadSecurityProperties();
	}
	
	private static void loadSecurityProperties(){
		InputStream is = SystemConfig.class.getClassLoader().getResourceAsStream("config/security.properties");
        // A fresh Properties replaces the old one before loading, so a load that fails on an
        // IOException leaves it empty rather than holding earlier values.
        SECURITY_PROPS = new Properties();
        // try with an existing variable (Java 9+) closes the stream when loading ends.
        try (is) {
        	SECURITY_PROPS.load(is);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
	}

	/**
	 * Reads only the "setting" dictionary copied at class load and returns null for unknown keys.
	 */
	public static String getAppKey(String key) 
	{
		return settingMap.get(key);
	}

	/**
	 * Falls back to defaultValue when the key is missing or empty; otherwise xsf Value.getBoolean
	 * decides. Example: getAppKey("X", true) with no X setting returns true.
	 */
	public static boolean getAppKey(String key, boolean defaultValue)
	{
		String value = getAppKey(key);
		boolean result = defaultValue;
		if (StringHelper.isNotNullAndEmpty(value)) {
			result = Value.getBoolean(value);
		}
		return result;
	}
}
