/*
 * Sends one log record to a remote log service. It reads credentials and connection settings from
 * the log-sdk properties through PropertyConfig, builds a parameter map signed with a timestamp, a
 * random token and an MD5 check value, and posts it with HttpUtil. The config is reloaded on every
 * call. In debug mode it prints the URL, the parameters with the key masked, and the response.
 */
package cn.dalvaro.dreamweb.log.util;

import cn.dalvaro.dreamweb.log.constant.LogConstant;
import cn.dalvaro.dreamweb.log.entity.ActlogEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 统一日志服务工具类
 */
public class LogServiceUtil {

    /**
     * 添加日志记录
     * @param actlogEntity 日志实体类
     */
    public static void insertLogs(ActlogEntity actlogEntity) {
        PropertyConfig logSdkCfg = PropertyConfig.getInstance(LogConstant.INTERFACE_PROPERTIES_FILE);
        String appCode = logSdkCfg.getProperty(LogConstant.INTERFACE_APP_CODE);
        // The app code is set on the entity before the entity is serialized into "data", so it is
        // sent both there and as "app".
        actlogEntity.setAppId(appCode);
        // 配置文件中获取到的参数
        String appKey = logSdkCfg.getProperty(LogConstant.INTERFACE_APP_KEY);
        String serviceScheme = logSdkCfg.getProperty(LogConstant.INTERFACE_LOGSERVICE_SCHEME);
        String serviceIp = logSdkCfg.getProperty(LogConstant.INTERFACE_LOGSERVICE_IP);
        String servicePort = logSdkCfg.getProperty(LogConstant.INTERFACE_LOGSERVICE_PORT);
        String serviceName = logSdkCfg.getProperty(LogConstant.INTERFACE_LOGSERVICE_NAME);
        String debugger = logSdkCfg.getProperty(LogConstant.INTERFACE_LOGSERVICE_DEBUGGER);
        // A null or empty name or scheme falls back to the defaults, while IP and port are
        // concatenated as read.
        if (serviceName == null || "".equals(serviceName)) {
            serviceName = LogConstant.DEFAULT_LOGSERVICE_NAME;
        }
        if (serviceScheme == null || "".equals(serviceScheme)) {
            serviceScheme = LogConstant.DEFAULT_LOGSERVICE_SCHEME;
        }
        // 时间戳
        String timestamp = String.valueOf((int) (System.currentTimeMillis() / 1000L));
        // token
        String token = UUID.randomUUID().toString();
        // vcode ，使用MD5对时间戳，AppCode，Token，AppKey连接起来的字符串加密后的结果
        Map<String, String> paramMap = new HashMap<>(5);
        paramMap.put("timestamp", timestamp);
        paramMap.put("token", token);
        paramMap.put("app", appCode);
        paramMap.put("key", appKey);
        // 构造对应參數，格式为：timestamp + app + token + key   加密后的结果
        String md5 = Md5Util.string2Md5(timestamp + appCode + token + appKey);
        paramMap.put("vcode", md5);
        // The log body is whatever ActlogEntity.toString produces.
        paramMap.put("data", actlogEntity.toString());
        // 日志服务URL地址
        String logServiceUrl = serviceScheme + "://" + serviceIp + ":" + servicePort + "/" + serviceName + "/" + LogConstant.INTERFACE_URL;
        // 获取参数的字符串
        String paramStr = HttpUtil.getMapStr(paramMap);
        // Calling equalsIgnoreCase on the constant tolerates a null setting and also accepts
        // "TRUE".
        if (LogConstant.IS_DEBUGER.equalsIgnoreCase(debugger)) {
            System.out.println("调用统一日志接口地址："+ logServiceUrl);
            // 输出时隐藏AppKey
            Map<String, String> logParamMap = new HashMap<>(paramMap);
            logParamMap.put("key", "******");
            System.out.println("参数：" + HttpUtil.getMapStr(logParamMap));
        }
        // 调用统一日志服务提供的接口
        String result = HttpUtil.post(logServiceUrl,paramStr);
        if (LogConstant.IS_DEBUGER.equalsIgnoreCase(debugger)) {
            System.out.println("调用统一日志接口返回值："+ result);
        }
    }
}
