package cn.dalvaro.dreamweb.log.util;

import java.io.IOException;
import java.util.Properties;

/**
 * 读取配置文件工具类
 */
public class PropertyConfig {

    private static Properties p = null;
    private static String source = "log-sdk";

    private PropertyConfig() {
        try {
            p = ResourcesUtil.getResourceAsProperties(""+source+".properties");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PropertyConfig getInstance(String path) {
        source = path;
        return new PropertyConfig();
    }

    public String getProperty(String key) {
        return p.getProperty(key);
    }

}
