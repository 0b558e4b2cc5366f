/*
 * Holds validator defaults, read once from config/validator.properties as UTF-8 into an immutable
 * map that is published through a volatile field. Threads reading it see either the empty map or
 * the complete one, never a half-filled map.
 */
package cn.dalvaro.p1000.module.xform.validator.helper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单验证项配置：classpath 中 config/validator.properties（验证项名=默认参数），启动时在后台线程加载；
 * 加载完成前为空配置
 */
public class ValidatorConfig {

	private static final Logger logger = LoggerFactory.getLogger(ValidatorConfig.class);

	private static volatile Map<String, String> validators = Collections.emptyMap();

	private ValidatorConfig() {
	}

	public static void init() {
		Map<String, String> loaded = new HashMap<>();
		try (InputStream in = ValidatorConfig.class.getClassLoader().getResourceAsStream("config/validator.properties")) {
			// A missing resource leaves the map empty without an error; a failed read is logged
			// and also publishes an empty map.
			if (in != null) {
				Properties properties = new Properties();
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				properties.stringPropertyNames().forEach(name -> loaded.put(name, properties.getProperty(name)));
			}
		} catch (Exception e) {
			logger.error("load config/validator.properties failed", e);
		}
		validators = Collections.unmodifiableMap(loaded);
		logger.info("validator config loaded: " + validators.size());
	}
}
