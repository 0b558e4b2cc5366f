/*
 * Keeps the Spring application context in a static field so code outside managed beans can look up
 * beans by name or type. Spring fills it through setApplicationContext. The servlet-based setter
 * fills it only while it is still null, so it never replaces a context already set. Every lookup
 * throws NullPointerException until one of the two has run.
 */
package cn.dalvaro.dreamweb.util;

import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Component
public class SpringContextUtil implements ApplicationContextAware {
    private static ApplicationContext applicationContext = null; // Spring应用上下文环境

    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }



    public static void setApplicationContextByServlet(ServletContext servletContext) throws BeansException {
        if (applicationContext==null) {
            applicationContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);
        }
    }

    /**
     * @return ApplicationContext
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * 获取对象
     * @param name
     * @return Object 一个以所给名字注册的bean的实例
     * @throws BeansException
     */
    public static <T> T getBean(String name) throws BeansException {
        // Returns null for an unknown name instead of throwing. The cast is unchecked, so a wrong
        // T fails with ClassCastException where the caller uses the result.
        if(exist(name)) {
            return (T) applicationContext.getBean(name);
        }
        return null;
    }

    public static boolean exist(String name) {
        return applicationContext.containsBean(name);
    }


    /**
     * 获取类型为requiredType的对象 如果bean不能被类型转换，相应的异常将会被抛出（BeanNotOfRequiredTypeException）
     * @param cls 返回bean的类型
     * @return Object 返回requiredType类型对象
     * @throws BeansException
     */
    public static <T> T getBean(Class<T> cls) throws BeansException{
        // Spring throws when no bean, or more than one, matches the type.
        return applicationContext.getBean(cls);
    }

    /**
     * 根据类获取名称
     * @param cls
     * @return
     */
    public static String[] getBeanNames(Class cls) throws BeansException {
        return applicationContext.getBeanNamesForType(cls);
    }


    public static <T> Map<String, T>  getBeansOfType(Class<T> cls) throws BeansException {
        return applicationContext.getBeansOfType(cls);
    }
}
