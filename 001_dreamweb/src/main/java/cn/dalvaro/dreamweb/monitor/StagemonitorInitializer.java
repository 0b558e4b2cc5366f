/*
 * At web application start, reads config/stagemonitor.properties from the classpath and registers
 * Stagemonitor's servlet container initializers on the servlet context, but only when the file
 * sets stagemonitor-enabled to true.
 */
package cn.dalvaro.dreamweb.monitor;

import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.filter.SecurityFilter;

import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.stagemonitor.web.servlet.initializer.ServletContainerInitializerUtil;

@WebListener
public class StagemonitorInitializer implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// The class loader of SecurityFilter resolves the name from the classpath root, not
		// relative to this package.
		try (InputStream is = SecurityFilter.class.getClassLoader().getResourceAsStream("config/stagemonitor.properties")) {
			// 获取配置文件属性
			Properties pro = new Properties();
			// 读取配置文件
			pro.load(is);
			String stagemonitorEnabled = pro.getProperty("stagemonitor-enabled");
			// A missing property gives null and skips registration; any value that
			// Boolean.parseBoolean does not read as true, such as "yes", leaves monitoring off.
			if (StringUtil.isNotEmpty(stagemonitorEnabled) && Boolean.parseBoolean(stagemonitorEnabled)) {
				ServletContainerInitializerUtil.registerStagemonitorServletContainerInitializers(event.getServletContext());
			}
		} catch (Exception e) {}
	}

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {}
}
