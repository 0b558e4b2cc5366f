/*
 * A Spring bean that looks up message strings by code from a resource bundle. afterPropertiesSet
 * keeps the bean instance in a static field so the static findMessage can reach it.
 */
package cn.dalvaro.dreamweb.util;

import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MessageUtil implements InitializingBean {
    private Logger logger = LoggerFactory.getLogger(MessageUtil.class);
    private static MessageUtil messageUtil;
    @Value("runtime/data/message")
    private String filename;

    private ResourceBundle resource;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * 返回消息实体内容
     *
     * @param code
     * @return
     */
    public String getMessage(String code) {
        // The bundle is loaded once, on first use, from the filename base name. An unknown code
        // makes getString throw MissingResourceException.
        init();
        return resource.getString(code);
    }

    private void init() {
        if (resource == null) {
            resource = ResourceBundle.getBundle(filename);
        }
    }

    public void afterPropertiesSet() throws Exception {
        messageUtil = this;
    }

    /**
     * Works only after afterPropertiesSet has run; before that messageUtil is null.
     */
    public static String findMessage(String code){
        return messageUtil.getMessage(code);
    }



}
