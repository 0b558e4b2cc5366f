/*
 * Loads a resource properties file into a static Properties table that every instance reads.
 * getInstance first sets the static source name and then constructs an instance, so each call
 * reloads the table from that name plus ".properties". A load failure is rethrown as
 * IllegalStateException.
 */
package cn.dalvaro.dreamweb.log.util;

import cn.dalvaro.dreamweb.log.constant.LogConstant;

import java.io.IOException;
import java.util.Properties;

/**
 * 读取配置文件工具类
 */
public class PropertyConfig {

    private static Properties properties = null;
    private static String source = LogConstant.INTERFACE_PROPERTIES_FILE;

    private PropertyConfig() {
        try {
            properties = ResourcesUtil.getResourceAsProperties(source + ".properties");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PropertyConfig getInstance(String path) {
        source = path;
        return new PropertyConfig();
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

}
