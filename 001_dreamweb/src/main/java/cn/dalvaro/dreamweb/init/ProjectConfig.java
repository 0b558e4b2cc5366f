/*
 * Holds project identity settings and six mobile pattern/replacement strings. The project keys are
 * read from ResourceManager app keys once, when the class loads. The mobile strings are static
 * fields that Spring fills through @Value setters on the singleton bean; they stay null until that
 * bean is created, and are empty when a property is absent. getProjectId and getProjectChineseName
 * prefer values from a Lic bean, fetched lazily from Spring and cached in lic, and fall back to
 * the configured keys.
 */
package cn.dalvaro.dreamweb.init;

import cn.dalvaro.dreamweb.lic.Lic;
import cn.dalvaro.dreamweb.lic.LicEnvEnum;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.config.DBConfig;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import xsf.resource.ResourceManager;

/**
 * 项目编码、名称等配置初始化项
 */
@Scope("singleton")
@Component
public class ProjectConfig {

    /**
     * Cached Lic bean. It stays null until a getter obtains one, and a null result is fetched
     * again on each later call.
     */
    private static Lic lic = null;

    /**
     * 私有构造方法
     */
    private ProjectConfig() {
    }

    public static final String PROJECT = ResourceManager.getAppKey("Project", "");
    /** 项目编码 */
    private static final String PROJECT_ID = ResourceManager.getAppKey("ProjectId", "");
    // 基础支撑id
    public static final String BASE_PROJECT_ID = ResourceManager.getAppKey("BaseProjectId", "");
    // 项目名称
    public static final String PROJECT_NAME = ResourceManager.getAppKey("ProjectName", "");

    /** 项目中文名 */
    private static final String PROJECT_CHINESE_NAME = ResourceManager.getAppKey("ProjectChineseName", "");
    public static String MOBILE_DATABASE_PATTERN;
    public static String MOBILE_DATABASE_REPLACEMENT;
    public static String MOBILE_ATTACHMENT_STORAGE_PATTERN;
    public static String MOBILE_ATTACHMENT_STORAGE_REPLACEMENT;
    public static String MOBILE_FLOW_PATTERN;
    public static String MOBILE_FLOW_REPLACEMENT;

    /**
     * 初始化方法
     */
    public static void init() {
    }

    /**
     * Instance setters that write static fields. Once Spring calls them on the bean, any static
     * reader sees the value. The trailing colon in each placeholder makes the default an empty
     * string.
     */
    @Value("${mobile.database.pattern:}")
    public void setMobileDatabasePattern(String mobileDatabasePattern) {
        ProjectConfig.MOBILE_DATABASE_PATTERN = mobileDatabasePattern;
    }

    @Value("${mobile.database.replacement:}")
    public void setMobileDatabaseReplacement(String mobileDatabaseReplacement) {
        ProjectConfig.MOBILE_DATABASE_REPLACEMENT = mobileDatabaseReplacement;
    }

    @Value("${mobile.attachment.storage.pattern:}")
    public void setMobileAttachmentStoragePattern(String mobileAttachmentStoragePattern) {
        ProjectConfig.MOBILE_ATTACHMENT_STORAGE_PATTERN = mobileAttachmentStoragePattern;
    }

    @Value("${mobile.attachment.storage.replacement:}")
    public void setMobileAttachmentStorageReplacement(String mobileAttachmentStorageReplacement) {
        ProjectConfig.MOBILE_ATTACHMENT_STORAGE_REPLACEMENT = mobileAttachmentStorageReplacement;
    }

    @Value("${mobile.flow.pattern:}")
    public void setMobileFlowPattern(String mobileFlowPattern) {
        ProjectConfig.MOBILE_FLOW_PATTERN = mobileFlowPattern;
    }

    @Value("${mobile.flow.replacement:}")
    public void setMobileFlowReplacement(String mobileFlowReplacement) {
        ProjectConfig.MOBILE_FLOW_REPLACEMENT = mobileFlowReplacement;
    }

    /**
     * With no application context, Spring is never consulted. With one, the license's project ID
     * wins when non-empty; otherwise the ProjectId app key is used, which defaults to empty.
     */
    public static String getProjectId() {
        if (SpringContextUtil.getApplicationContext() != null) {
            if (lic == null) {
                lic = SpringContextUtil.getBean(Lic.class);
            }
            if (lic != null && StringUtil.isNotEmpty(lic.getProjectId())) {
                return lic.getProjectId();
            }
            return PROJECT_ID;
        } else {
            return PROJECT_ID;
        }
    }

    /**
     * Unlike getProjectId, this does not check for an application context first. Example: a Lic
     * whose env is "test", not PROD's value, with project name "OA" yields "【test】OA"; a PROD
     * license yields just "OA". With no Lic, the prefix stays empty and the name comes from DB
     * config SYS-SYS-0003, or from the ProjectChineseName app key when that is empty.
     */
    public static String getProjectChineseName() {
        if (lic == null) {
            lic = SpringContextUtil.getBean(Lic.class);
        }
        String prefix = "";
        if (lic != null) {
            if (!LicEnvEnum.PROD.getValue().equals(lic.getEnv())) {
                prefix = "【" + lic.getEnv() + "】";
            }
            return prefix + lic.getProjectName();
        } else {
            String projectChineseName = DBConfig.getString("SYS-SYS-0003");
            if (StringUtil.isNotEmpty(projectChineseName))
                return prefix + projectChineseName;
            return prefix + PROJECT_CHINESE_NAME;
        }
    }

}
