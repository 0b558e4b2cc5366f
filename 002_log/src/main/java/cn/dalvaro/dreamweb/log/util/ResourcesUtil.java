/*
 * Loads a classpath properties file, read as UTF-8, preferring the thread's context class loader.
 */
package cn.dalvaro.dreamweb.log.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 类路径资源工具类
 */
public class ResourcesUtil {

    /**
     * 读取类路径下的properties文件，不存在时抛出IOException
     */
    public static Properties getResourceAsProperties(String resource) throws IOException {
        // Swapping the thread's loader supplies other settings; the class's own loader serves when
        // none is set.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ResourcesUtil.class.getClassLoader();
        }
        InputStream in = loader.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("Could not find resource " + resource);
        }
        Properties props = new Properties();
        // Reading through a UTF-8 reader lets values hold non-Latin text; Properties.load on a raw
        // stream would use ISO-8859-1.
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            props.load(reader);
        }
        return props;
    }
}
