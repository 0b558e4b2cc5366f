/*
 * Static helpers shared across the platform: they read system settings through DBConfig and
 * application settings through ResourceManager, build success or error MessageBeans, and find the
 * current user and tenant from the HTTP session exposed by ContextHolderUtils. The methods keep no
 * state of their own, and the session lookups tolerate a missing request or session by returning
 * null or falling back to configured values.
 */
package cn.dalvaro.p1000.util;

import cn.dalvaro.dreamweb.bean.MessageBean;
import cn.dalvaro.dreamweb.common.constant.UserType;
import cn.dalvaro.dreamweb.init.ProjectConfig;
import cn.dalvaro.dreamweb.util.RSAUtils;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.UUIDGenerator;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.dreamweb.web.util.ContextHolderUtils;
import cn.dalvaro.mobile.p1000.common.util.MobileBaseUtil;
import cn.dalvaro.p1000.config.DBConfig;
import cn.dalvaro.p1000.module.userinfo.constant.UserInfoConstant;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import java.io.File;
import java.security.GeneralSecurityException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import xsf.resource.ResourceManager;

/**
 * 平台常用工具：会话用户、系统配置（G_CONFIG）、应用配置（setting）、消息、路径等
 */
public class SuperKit {

	/** SAAS模式下按CREATE_UNITID逻辑隔离数据的取值（SYS-SAAS-0001） */
	private static final String LOGIC_DIVIDE_MODE = "m";

	private SuperKit() {
	}

	public static MessageBean success() {
		// Delegates with an empty message rather than null.
		return success("");
	}

	public static MessageBean success(String message) {
		return new MessageBean(WebConstants.MESSAGE_TYPE_SUCCESS, message);
	}

	public static MessageBean error(String message) {
		return new MessageBean(WebConstants.MESSAGE_TYPE_ERROR, message);
	}

	/**
	 * 系统配置（G_CONFIG），不存在时返回null
	 */
	public static String getStringFromDBConfig(String key) {
		return DBConfig.getString(key);
	}

	public static String getStringFromDBConfig(String key, String defaultValue) {
		String value = getStringFromDBConfig(key);
		// Both null and empty configured values fall back to defaultValue.
		return StringUtil.isEmpty(value) ? defaultValue : value;
	}

	public static int getIntFromDBConfig(String key, int defaultValue) {
		String value = getStringFromDBConfig(key);
		// Trimming lets a G_CONFIG value with surrounding spaces, such as ' 50 ', be converted as
		// '50'; a missing key passes null on to ValueUtil together with the default.
		return ValueUtil.getInt(value == null ? null : value.trim(), defaultValue);
	}

	/**
	 * 附件上传允许最大大小，单位MB：G_CONFIG SYS-ATTACH-0002，未配置时100
	 */
	public static int getAllowedMaxFileSize() {
		return getIntFromDBConfig("SYS-ATTACH-0002", 100);
	}

	/**
	 * 应用配置（config/setting.properties），不依赖Spring与数据库
	 */
	public static String getStringFromResource(String key) {
		return ResourceManager.getAppKey(key);
	}

	public static boolean getBooleanFromResource(String key, boolean defaultValue) {
		return ResourceManager.getAppKey(key, defaultValue);
	}

	/**
	 * 本部署配置的项目编码（应用配置ProjectId），授权文件的项目编码须与之一致
	 */
	public static String getProjectId() {
		return ResourceManager.getAppKey("ProjectId", "");
	}

	public static String getBaseProjectId() {
		return ResourceManager.getAppKey("BaseProjectId", "");
	}

	public static String getProjectChineseName() {
		return ProjectConfig.getProjectChineseName();
	}

	/**
	 * 错误页等页面标题：项目中文名
	 */
	public static String getApplicationTitle() {
		return getProjectChineseName();
	}

	/**
	 * 根单位ID（SYS-SYS-0002），未配置时为空串
	 */
	public static String getRootUnitId() {
		return StringUtil.nullToEmpty(getStringFromDBConfig("SYS-SYS-0002"));
	}

	/**
	 * 当前租户单位：会话中的adminUnitId，其次会话用户的单位，最后根单位；不返回null
	 */
	public static String getTenantUnitId() {
		HttpServletRequest request = ContextHolderUtils.getRequest();
		// getSession(false) avoids creating a session just to look up the tenant.
		HttpSession session = request == null ? null : request.getSession(false);
		if (session != null) {
			// Precedence: a non-empty adminUnitId wins over the user's unit, so a session with
			// adminUnitId U2 and a user in unit U1 yields U2.
			String adminUnitId = ValueUtil.getString(session.getAttribute("adminUnitId"));
			if (StringUtil.isNotEmpty(adminUnitId)) {
				return adminUnitId;
			}
			Object user = session.getAttribute(WebConstants.LOCAL_CLINET_USER);
			if (user instanceof User && StringUtil.isNotEmpty(((User) user).getUnitId())) {
				return ((User) user).getUnitId();
			}
		}
		// Without a request, a session or usable attributes, the root unit is returned, which is
		// the empty string when SYS-SYS-0002 is unset.
		return getRootUnitId();
	}

	/**
	 * 多租户逻辑隔离（按CREATE_UNITID区分数据）：SYS-SAAS-0001为m
	 */
	public static boolean isLogicSystemDivide() {
		// The comparison ignores case, so 'M' also enables it; an unset value (null) gives false.
		return LOGIC_DIVIDE_MODE.equalsIgnoreCase(getStringFromDBConfig("SYS-SAAS-0001"));
	}

	/**
	 * 涉密系统：应用配置SecretSystem
	 */
	public static boolean isSecretSystem() {
		return ResourceManager.getAppKey("SecretSystem", false);
	}

	/**
	 * 当前线程请求的会话用户，无请求或未登录时为null
	 */
	public static User getSessionUser() {
		return getLoginedUser(ContextHolderUtils.getRequest());
	}

	public static User getLoginedUser(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		// Passing false keeps anonymous requests from getting a new session.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return null;
		}
		Object user = session.getAttribute(WebConstants.LOCAL_CLINET_USER);
		// Any attribute that is not a User, or no attribute, counts as not logged in.
		return user instanceof User ? (User) user : null;
	}

	public static boolean isSuperAdmin(User user) {
		// Either of the two user types reaching the SUPER_ADMIN value is enough; a null user gives
		// false.
		return user != null && (ValueUtil.getInt(user.getUserType()) >= UserType.SUPER_ADMIN.getValue()
				|| ValueUtil.getInt(user.getUserType2()) >= UserType.SUPER_ADMIN.getValue());
	}

	/**
	 * 单位管理员及以上
	 */
	public static boolean isAdmin(User user) {
		// Either field must be strictly above the common user type, so a user whose first type is
		// common but whose second type is higher still counts as admin.
		return user != null && (ValueUtil.getInt(user.getUserType()) > UserInfoConstant.COMMON_USER_TYPE
				|| ValueUtil.getInt(user.getUserType2()) > UserInfoConstant.COMMON_USER_TYPE);
	}

	public static String getUUID() {
		return UUIDGenerator.getUUID();
	}

	/**
	 * 临时文件目录（已创建），以文件分隔符结尾
	 */
	public static String getTempFileAbsolutePathPrefix() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "dreamweb");
		// Created on first need; later calls reuse the existing directory.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 解密页面用公钥加密的参数
	 */
	public static String decrypt(String cipherText) {
		try {
			return RSAUtils.decrypt(cipherText);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// Security failures and argument failures both surface as one IllegalArgumentException
			// that carries the cause.
			throw new IllegalArgumentException("参数解密失败", e);
		}
	}

	/**
	 * 系统访问地址：移动端为移动端基础路径，其他为SYS-SYS-0009；可为空串
	 */
	public static String getSystemPath(HttpServletRequest request) {
		// Mobile clients ignore SYS-SYS-0009 and get the mobile base path.
		if (ContextHolderUtils.isMobileClient(request)) {
			return MobileBaseUtil.getMobileBasePath(request);
		}
		return StringUtil.nullToEmpty(getStringFromDBConfig("SYS-SYS-0009"));
	}

	/**
	 * 根据数据库配置返回项目基础路径，未配置时为请求协议+主机+上下文路径
	 */
	public static String getProjectBasePath(HttpServletRequest request) {
		String path = getStringFromDBConfig("SYS-SYS-0009");
		if (StringUtil.isEmpty(path)) {
			// The fallback joins the scheme, '://', the Host header (which includes any port) and
			// the context path.
			path = request.getScheme() + "://" + request.getHeader("host") + request.getContextPath();
		}
		return path;
	}

	/**
	 * 流程服务地址：应用配置FlowUrl
	 */
	public static String getFlowUrl() {
		return ResourceManager.getAppKey("FlowUrl", "");
	}
}
