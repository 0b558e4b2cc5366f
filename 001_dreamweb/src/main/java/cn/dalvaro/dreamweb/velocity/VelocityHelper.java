/*
 * Renders Velocity templates from the classpath with one shared engine, configured from a
 * properties file and built on first use. getEngine creates the engine under double-checked
 * locking. preloadVelocity loads every .vm file once at startup so broken templates are logged
 * early. render merges a template with a context; on any failure it logs and returns an empty
 * string. Both entry points go through getEngine, so render works even if preloading never ran.
 */
package cn.dalvaro.dreamweb.velocity;

import cn.dalvaro.dreamweb.common.constant.PathConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Velocity模板渲染：模板为类路径下/runtime/...的文件，引擎设置取自runtime/data/velocity.properties
 */
public class VelocityHelper {

    private static Logger logger = LoggerFactory.getLogger(VelocityHelper.class);

    private static final String ENCODING = "UTF-8";

    /**
     * volatile is needed for double-checked locking to publish a fully initialized engine to
     * threads that skip the lock.
     */
    private static volatile VelocityEngine engine;

    private VelocityHelper() {
    }

    /**
     * 初始化引擎（首次使用时，线程安全）
     */
    private static VelocityEngine getEngine() throws IOException {
        if (engine == null) {
            synchronized (VelocityHelper.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two engines.
                if (engine == null) {
                    Properties props = new Properties();
                    try (InputStream is = VelocityHelper.class.getClassLoader().getResourceAsStream(PathConstants.VELOCITY_PATH)) {
                        // getResourceAsStream returns null for a missing resource. Throwing here
                        // leaves engine null, so a later call tries again.
                        if (is == null) {
                            throw new IOException("Velocity配置文件不存在: " + PathConstants.VELOCITY_PATH);
                        }
                        props.load(is);
                    }
                    VelocityEngine velocityEngine = new VelocityEngine();
                    velocityEngine.init(props);
                    // engine is assigned only after init has finished, so no thread can see a
                    // half-initialized engine.
                    engine = velocityEngine;
                }
            }
        }
        return engine;
    }

    /**
     * 启动时初始化引擎并预先加载/runtime下的全部模板
     */
    public static void preloadVelocity() {
        try {
            VelocityEngine velocityEngine = getEngine();
            Resource[] resources = new PathMatchingResourcePatternResolver()
                    .getResources("classpath*:" + PathConstants.RUNTIME_PATH + "/**/*.vm");
            int count = 0;
            for (Resource resource : resources) {
                String url = resource.getURL().toString();
                // The template name is the URL tail from the last "/" + RUNTIME_PATH + "/" segment
                // onward, e.g. ".../classes/<RUNTIME_PATH>/xform/a.vm" becomes
                // "/<RUNTIME_PATH>/xform/a.vm". A URL without that segment makes substring throw
                // outside the inner try, which ends the whole loop.
                String name = url.substring(url.lastIndexOf("/" + PathConstants.RUNTIME_PATH + "/"));
                try {
                    // A template that fails to load is logged and left out of the count, and the
                    // loop continues with the next one.
                    velocityEngine.getTemplate(name, ENCODING);
                    count++;
                } catch (Exception e) {
                    logger.error("Velocity模板加载失败: " + name, e);
                }
            }
            logger.info("Velocity模板预加载完成: {}", count);
        } catch (Exception e) {
            logger.error("Velocity初始化失败", e);
        }
    }

    /**
     * 渲染模板，失败时返回""
     *
     * @param templatePath 模板路径，如/runtime/xform/xform-filetabs.vm
     * @param context      渲染变量
     * @return 渲染结果
     */
    public static String render(String templatePath, VelocityContext context) {
        try {
            // Errors from building the engine or loading the template both land in the catch, so a
            // broken template renders as empty output instead of failing the page.
            Template template = getEngine().getTemplate(templatePath, ENCODING);
            StringWriter writer = new StringWriter();
            template.merge(context, writer);
            return writer.toString();
        } catch (Exception e) {
            logger.error("Velocity模板渲染失败: " + templatePath, e);
            return "";
        }
    }
}
