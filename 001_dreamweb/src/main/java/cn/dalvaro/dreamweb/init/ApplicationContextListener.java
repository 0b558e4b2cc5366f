/*
 * Boots the web application when the servlet container creates and starts this listener. The
 * constructor first looks for a license file and ends the JVM if it is absent. contextInitialized
 * then hands the servlet context to SpringContextUtil. Unless the ServerRuntime app key is
 * "standalone", it also sets SystemConfig from the servlet context and launches two background
 * threads, one for configuration loading and one for preloading. The listener returns without
 * waiting for those threads, and contextDestroyed shuts SafeUtil down.
 */
package cn.dalvaro.dreamweb.init;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.velocity.VelocityHelper;
import cn.dalvaro.p1000.config.DBConfig;
import cn.dalvaro.p1000.dingding.entity.Env;
import cn.dalvaro.p1000.dingding.util.GetDingDing;
import cn.dalvaro.p1000.module.safe.util.SafeUtil;
import cn.dalvaro.p1000.module.xform.validator.helper.ValidatorConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.resource.ResourceManager;

@WebListener
public class ApplicationContextListener implements ServletContextListener {
    private Logger logger = LoggerFactory.getLogger(ApplicationContextListener.class);

    /**
     * Runs the license check at construction, so a missing file stops the process before
     * contextInitialized can be called.
     */
    public ApplicationContextListener() {
        this.check();
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {

        // Done first and in every mode, so later SpringContextUtil.getBean calls, including the
        // one in the worker thread below, can reach the Spring context.
        SpringContextUtil.setApplicationContextByServlet(sce.getServletContext());

        String serverRuntime = ResourceManager.getAppKey("ServerRuntime");
        //单机模式不做其他任何处理
        if (!"standalone".equals(serverRuntime)) {
            // Runs synchronously before either thread starts, so servlet-derived SystemConfig
            // values are set before background work begins.
            initContext(sce.getServletContext());

            // Order inside this thread matters: GetDingDing and Env read their properties before
            // RedisForList starts pushing agendas. RedisForList is a Thread whose run loops
            // forever, so start() hands it its own thread and this one goes on to SafeUtil.init.
            new Thread(() -> {
                DBConfig.initSystemConfig();
                ValidatorConfig.init();
                GetDingDing.initProp();
                Env.initProp();
                // 钉钉地址已读取，开始推送日程
                SpringContextUtil.getBean(RedisForList.class).start();
                SafeUtil.init();
            }).start();

            // Runs in parallel with the configuration thread; nothing orders the two.
            new Thread(this::preload).start();
            // JSON序列化时移除对象重复引用
            JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.DisableCircularReferenceDetect.getMask();
        }
        System.out.println("application started");
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Any exception from SafeUtil.destroy is wrapped in an unchecked exception and rethrown to
        // the container.
        try {
            logger.info("[contextDestroyed]");

            SafeUtil.destroy();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void preload() {
        VelocityHelper.preloadVelocity();
        ProjectConfig.init();
    }

    /**
     * The init parameters controllerName and dreamwebRuntime replace the SystemConfig defaults
     * ("ctrl", "web") only when non-empty; absent parameters keep the defaults.
     */
    private void initContext(ServletContext servletContext) {
        SystemConfig.appInit(servletContext);

        String controllerName = servletContext.getInitParameter("controllerName");
        if (StringUtil.isNotEmpty(controllerName)) {
            SystemConfig.CONTROLLER_NAME = controllerName;
        }

        String runtime = servletContext.getInitParameter("dreamwebRuntime");
        if (StringUtil.isNotEmpty(runtime)) {
            SystemConfig.SYSTEM_RUNTIME = runtime;
        }
    }


    private void check() {
        // The class loader resolves "../license.lic" against its roots, and null means no such
        // resource. The second test catches a URL whose path is not an existing file. Exit status
        // -1 ends the whole JVM, not only this web app.
        URL url = this.getClass().getClassLoader().getResource("../license.lic");
        if (url == null) {
            System.out.println("auth:" + ErrorStatus.AUTH_LICENSE_FILE_NOT_FOUND.toString());
            System.exit(-1);
        } else {
            String path = url.getPath();
            File file = new File(path);
            if (!file.exists()) {
                System.out.println("auth:" + ErrorStatus.AUTH_LICENSE_FILE_NOT_FOUND.toString());
                System.exit(-1);
            }
        }
    }
}
