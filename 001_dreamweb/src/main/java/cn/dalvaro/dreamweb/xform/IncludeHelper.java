/*
 * Builds the script and link tags that a form or list page needs, composing resource paths from
 * project, module and form or list ids. A tag is emitted only for files that exist. Every path
 * goes through includeResource, which looks for the file under the application directory and then
 * under META-INF/resources on the classpath. It then prefixes the URL with a static host or the
 * wrapped context path. Form pages gather flow, common, module, form and custom-service resources.
 * List pages add a license check and fall back to the source list's files.
 */
package cn.dalvaro.dreamweb.xform;

import cn.dalvaro.dreamweb.common.service.CommonCustomService;
import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.LicAuthException;
import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.lic.Lic;
import cn.dalvaro.dreamweb.persistence.dao.EntityDao;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.web.util.DreamHttpServletRequestWrapper;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.dreamweb.xform.dao.impl.XFormDaoImpl;
import cn.dalvaro.p1000.module.xform.entity.FormEntity;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

import xsf.Config;
import xsf.ContextDictionary;
import xsf.IContextDictionary;
import xsf.data.DBManager;
import xsf.data.DataTable;
import xsf.data.Parameter;
import xsf.data.Sql;
import xsf.resource.ResourceManager;
import xsf.web.Include;
import xsf.web.Include.IncludeType;
import xsf.web.WebHelper;
import xsf.web.ui.IPage;
import xsf.web.ui.pojo.from.Form;

@Component
public class IncludeHelper {
    /**
     * Null until Spring creates this component and beforeInit runs. The source-form lookup in
     * includeFormResource depends on it.
     */
    private static XFormDao xFormDaoStatic;
    @Autowired
    private XFormDao xFormDao;

    private IncludeHelper() {
    }

    /**
     * Runs after injection and copies the instance's DAO into the static field.
     */
    @PostConstruct
    public void beforeInit() {
        xFormDaoStatic = xFormDao;
    }

    /**
     * 引入相关资源
     *
     * @param request
     * @param type
     * @return
     */
    public static String includeFormResource(Form formEntity, String formId, HttpServletRequest request, IncludeType type) {

        // Wrapping the request makes the tag URLs use the prefixed context path.
        return includeFormResource(formEntity, formId, new DreamHttpServletRequestWrapper(request), type);
    }


    public static String includeFormResource(Form formEntity, String formId, DreamHttpServletRequestWrapper request, IncludeType type) {
        // A missing module id becomes "unknown" and a missing project id becomes "p1000" for path
        // building.
        String moduleId = formEntity.getModuleId();
        if (StringUtil.isEmpty(moduleId))
            moduleId = "unknown";

        String projectId = formEntity.getProjectId();
        if (StringUtil.isEmpty(projectId))
            projectId = "p1000";

        StringBuilder sb = new StringBuilder();
        // The flow script comes first, and only for JavaScript.
        if (type == IncludeType.JavaScript) {
            String filePath = "p1000/module/flow/resource/js/flow.js";
            sb.append(includeResource(request, filePath, type));
        }

        sb.append(includeCommonResource(request, type, projectId, ""));

        //p1000 基础版本公共资源
        String baseProjectId = SuperKit.getBaseProjectId();
        // Base-project common resources are added when the running project is not the base. The
        // running project's own common resources are added when the form belongs to another
        // project.
        if (!SuperKit.getProjectId().equals(baseProjectId))
            sb.append(includeCommonResource(request, type, baseProjectId, ""));

        //当前产品公共资源
        if (!SuperKit.getProjectId().equals(projectId))
            sb.append(includeCommonResource(request, type, SuperKit.getProjectId(), ""));

        // A projectId stored on the module overrides the form's project when locating the module's
        // own file.
        JSONObject moduleObject = SpringContextUtil.getBean(XFormDaoImpl.class).getModule(moduleId);

        String moduleProjectId = projectId;
        if (moduleObject != null) {
            String mProjectId = moduleObject.getString("projectId");
            if (StringUtil.hasLength(mProjectId))
                moduleProjectId = mProjectId;
        }

        // The request attribute marks the module file as emitted, so repeated calls in one request
        // include it once per project, module and type. It is set only when a tag was produced, so
        // a missing file is looked up again on the next call.
        String moduleKey = "load_" + moduleProjectId + "_" + moduleId + "_" + type;
        Object loadModuleJs = request.getAttribute(moduleKey);
        if (loadModuleJs == null) {
            String moduleResourcePath = includeTypeResource(moduleId, moduleProjectId, request, type);
            if (StringUtil.hasLength(moduleResourcePath)) {
                request.setAttribute(moduleKey, "1");
                sb.append(moduleResourcePath);
            }
        }

        JSONObject formJson;
        String jsPath;
        // With no form-specific file, the form named by sourceId is loaded. Its module and
        // project, defaulting to "unknown" and "p1000", are then used to find that source form's
        // file instead.
        jsPath = includeTypeResource(formId, moduleId, projectId, request, type);
        String sourceId = formEntity.getSourceId();
        if (StringUtil.isEmpty(jsPath)) {
            IContextDictionary dictionary = new ContextDictionary();
            dictionary.put(XFormConstants.FORM_ID, sourceId);
            formJson =xFormDaoStatic.getForm(dictionary);
            if (formJson != null) {
                moduleId = JSONUtil.getString(formJson, "moduleId", "unknown", true);
                projectId = JSONUtil.getString(formJson, "projectId", "p1000", true);
                jsPath = includeTypeResource(sourceId, moduleId, projectId, request, type);
            }
        }

        if (!StringUtil.isEmpty(jsPath)) {
            sb.append(jsPath);
        }
        // Custom hooks run for JavaScript only: one per runtime product, then one for the running
        // project, all appending to the same builder.
        if (type == IncludeType.JavaScript) {
            for(String productId: SystemConfig.RUNTIME_PRODUCT_LIST) {
                runCustomIncludeFormResourceList(productId,sb,formEntity,request);
            }
            runCustomIncludeFormResourceList(SuperKit.getProjectId(),sb,formEntity,request);
        }

        return sb.toString();
    }

    private static void runCustomIncludeFormResourceList(String productId,StringBuilder scripts,Form formEntity,HttpServletRequest request) {
        // Example: for the running project the bean is "commonCustomService", and for product
        // "p1101" it is "p1101_commonCustomService". If getBean yields null, the hook is skipped.
        String beanName = SuperKit.getProjectId().equals(productId) ? "commonCustomService" : productId + "_" + "commonCustomService";
        CommonCustomService commonCustom = SpringContextUtil.getBean(beanName);
        if (commonCustom != null) {
            commonCustom.customIncludeFormResource(scripts, formEntity, request);
        }
    }

    /**
     * 引入列表资源
     *
     * @param request
     * @param moduleId
     * @param listId
     * @param isLoadCommon
     * @return
     */

    @Deprecated
    public static String includeListJavaScript(HttpServletRequest request, String moduleId, String listId, boolean isLoadCommon) {

        // This deprecated path passes no list of already-included resources, so the base common
        // file follows the project comparison rule.
        return includeListJavaScript(new DreamHttpServletRequestWrapper(request), moduleId, listId, isLoadCommon);
    }


    @Deprecated
    public static String includeListJavaScript(DreamHttpServletRequestWrapper request, String moduleId, String listId, boolean isLoadCommon) {

        return includeListJavaScript(request, moduleId, listId, isLoadCommon, null);

    }

    /**
     * includeResList 是已经include好的资源，
     * 如果是已经在 includeResList中包含的公共资源，就不再include了
     * 产品的公共资源始终需要include
     *
     * @param request
     * @param moduleId
     * @param listId
     * @param isLoadCommon
     * @param includeResList
     * @return
     */
    public static String includeListJavaScript(HttpServletRequest request, String moduleId, String listId, boolean isLoadCommon, List<String> includeResList) {

        return includeListJavaScript(new DreamHttpServletRequestWrapper(request), moduleId, listId, isLoadCommon, includeResList);
    }


    /**
     * includeResList 是已经include好的资源，
     * 如果是已经在 includeResList中包含的公共资源，就不再include了
     * 产品的公共资源始终需要include
     *
     * @param request
     * @param moduleId
     * @param listId
     * @param isLoadCommon
     * @param includeResList
     * @return
     */
    public static String includeListJavaScript(DreamHttpServletRequestWrapper request, String moduleId, String listId, boolean isLoadCommon, List<String> includeResList) {

        // An unknown list id gives an empty result.
        JSONObject list = getList(listId);
        if (list == null)
            return "";

        String productId = JSONUtil.getString(list, "productId");
        // The pattern must match the whole id: "p11" plus exactly two characters, e.g. "p1101".
        // Such lists need a license grant for that product, or a FORBIDDEN license exception is
        // thrown.
        if (StringUtil.isNotEmpty(productId) && productId.matches("p11.."))
        {
            Lic lic = SpringContextUtil.getBean(Lic.class);
            boolean result = lic.validate(productId);
            if (!result)
                throw new LicAuthException(HttpStatus.FORBIDDEN, ErrorStatus.AUTH_FUNCTION_NOT_GRANT);
        }
        String projectId = JSONUtil.getString(list, "projectId", "p1000");
        // The moduleId argument is replaced by the list's own module.
        moduleId = JSONUtil.getString(list, "moduleId");

        StringBuilder path = new StringBuilder(50);
        // These three common files are requested whatever includeResList holds; only the base
        // common file below is deduplicated.
        if (isLoadCommon) {
            // 加载当前产品的公共资源：product/resource/js/list-common.js、product/resource/js/common.js
            // 以及 product/resource/css/list-common.css
            path.append(IncludeHelper.includeCommonResource(request, IncludeType.JavaScript, projectId, "list"));
            // 公共引用资源
            path.append(IncludeHelper.includeCommonResource(request, IncludeType.JavaScript, projectId, ""));
            // 列表资源
            path.append(IncludeHelper.includeCommonResource(request, IncludeType.CSS, projectId, "list"));
        }

        // 加载p1000 基础版公共资源
        String baseProjectId = SuperKit.getBaseProjectId();

        // The generated tag string itself is compared. When includeResList is given, the tag is
        // added only if the list does not already contain it. Without a list, it is added only
        // when the list's project is not the base project.
        String commonPath = IncludeHelper.includeCommonResource(request, IncludeType.JavaScript, baseProjectId, "");
        if (includeResList != null && !includeResList.contains(commonPath))
            path.append(commonPath);
        else if (includeResList == null && !projectId.equals(baseProjectId))
            path.append(commonPath);

        // The list's own CSS is tried first, then the CSS of the list named by sourceId, using
        // that list's module and project. With no sourceId, the fallback passes an empty id and
        // gets "".
        String cssPath = includeTypeResource(listId, moduleId, projectId, request, IncludeType.CSS);
        if (StringUtil.isEmpty(cssPath)) {
            String sourceId = JSONUtil.getString(list, "sourceId");
            JSONObject source = list;
            if (StringUtil.isNotEmpty(sourceId))
                source = getList(sourceId);
            if (source != null) {
                String cModuleId = JSONUtil.getString(source, "moduleId");
                String cProjectId = JSONUtil.getString(source, "projectId");
                cssPath = includeTypeResource(sourceId, cModuleId, cProjectId, request, IncludeType.CSS);
            }
        }
        if (!StringUtil.isEmpty(cssPath)) {
            path.append(cssPath);
        }
        // JavaScript follows the same fallback. The list variable is overwritten here, and nothing
        // reads it afterwards.
        String jsPath = includeTypeResource(listId, moduleId, projectId, request, IncludeType.JavaScript);
        if (StringUtil.isEmpty(jsPath)) {
            String sourceId = JSONUtil.getString(list, "sourceId");
            if (StringUtil.isNotEmpty(sourceId))
                list = getList(sourceId);
            if (list != null) {
                moduleId = JSONUtil.getString(list, "moduleId");
                projectId = JSONUtil.getString(list, "projectId");
                jsPath = includeTypeResource(sourceId, moduleId, projectId, request, IncludeType.JavaScript);
            }
        }
        if (!StringUtil.isEmpty(jsPath)) {
            path.append(jsPath);
        }

        return path.toString();
    }

    /**
     * Public entry to includeCommonResource for callers that hold a plain request.
     */
    public static String includeCommonRes(HttpServletRequest request, IncludeType type, String projectId, String prefix) {
        return includeCommonResource(new DreamHttpServletRequestWrapper(request), type, projectId, prefix);
    }

    /**
     * The path has the form "<project>/resource/js/[prefix-]common[.mobile].js", or the css
     * equivalent. Example: project "p1000" with prefix "list" on a mobile form gives
     * "p1000/resource/js/list-common.mobile.js". An empty project drops the leading slash, and
     * types other than JavaScript and CSS leave the path empty.
     */
    private static String includeCommonResource(DreamHttpServletRequestWrapper request, IncludeType type, String projectId, String prefix) {
        String filePath = "";
        //加前缀，加载的公共资源叫前缀+common 例如 list-common 或者单纯的common
        String fileName = "";
        if (StringUtil.hasLength(prefix))
            fileName = prefix + "-";

        //加.mobile ,加载移动端所需要的公共资源
        Boolean isMobile = WebHelper.isMobileForm(request);
        String suffix = "";
        if (isMobile)
            suffix = ".mobile";
        String slash =StringUtil.isNotEmpty(projectId)?"/":"";
        if (type == IncludeType.JavaScript) {
            filePath = projectId + slash+ "resource/js/" + fileName + "common" + suffix + ".js";
        } else if (type == IncludeType.CSS) {
            filePath = projectId + slash+ "resource/css/" + fileName + "common" + suffix + ".css";
        }
        return includeResource(request, filePath, type);
    }


    public static String includeCloneTypeResource(String cloneId, HttpServletRequest request, IncludeType type) {
        return includeCloneTypeResource(cloneId, new DreamHttpServletRequestWrapper(request), type);
    }

    /**
     * Looks up the clone as a FormEntity by primary key and includes its form-specific file.
     * Returns "" when no entity is found.
     */
    public static String includeCloneTypeResource(String cloneId, DreamHttpServletRequestWrapper request, IncludeType type) {
        EntityDao entityDao = SpringContextUtil.getBean(EntityDao.class);
        FormEntity formEntity = entityDao.findByPk(cloneId, FormEntity.class);
        if (formEntity != null) {
            String projectId = formEntity.getProjectId();
            if (StringUtil.isEmpty(projectId))
                projectId = "p1000";

            return includeTypeResource(cloneId, formEntity.getModuleId(), projectId, request, type);
        }
        return "";

    }

    /**
     * @param formId
     * @param moduleId
     * @param projectId
     * @param request
     * @param type
     * @return
     */
    public static String includeTypeResource(String formId, String moduleId, String projectId, DreamHttpServletRequestWrapper request, IncludeType type) {
        String filePath = "";
        if (StringUtil.isEmpty(formId))
            return filePath;

        if (type == IncludeType.JavaScript) {
            filePath = projectId + "/" + moduleId + "/js/" + formId + ".js";
        } else if (type == IncludeType.CSS) {
            filePath = projectId + "/" + moduleId + "/css/" + formId + ".css";
        }
        return includeResource(request, filePath, type);
    }

    /**
     * @param moduleId
     * @param projectId
     * @param request
     * @param type
     * @return
     */
    public static String includeTypeResource(String moduleId, String projectId, DreamHttpServletRequestWrapper request, IncludeType type) {
        String filePath = "";

        if (type == IncludeType.JavaScript) {
            filePath = projectId + "/" + moduleId + "/js/" + moduleId + ".js";
        } else if (type == IncludeType.CSS) {
            filePath = projectId + "/" + moduleId + "/css/" + moduleId + ".css";
        }
        return includeResource(request, filePath, type);
    }

    /**
     * 资源文件存在时，返回对应的引用标签
     *
     * @param filePath
     * @param request
     * @param type
     */
    public static String includeResource(HttpServletRequest request, String filePath, IncludeType type) {
        return includeResource(new DreamHttpServletRequestWrapper(request), filePath, type);
    }

    /**
     * 资源文件存在于应用目录或jar包中时，返回对应的引用标签
     *
     * @param filePath
     * @param request
     * @param type
     */
    public static String includeResource(DreamHttpServletRequestWrapper request, String filePath, IncludeType type) {
        // The file system is checked first; the classpath search then covers resources packaged in
        // jars under META-INF/resources.
        File file = new File(Config.APPLICATION_PATH, filePath);
        boolean exist = false;
        if (file.exists()) {
            exist = true;
        } else {
            //jar包的加载
            try {
                Enumeration<URL> jarFiles = Thread.currentThread().getContextClassLoader().getResources("META-INF/resources/" + filePath);
                URL url;
                while (jarFiles.hasMoreElements()) {
                    url = jarFiles.nextElement();
                    if (url != null) {
                        exist = true;
                        break;
                    }
                }
            } catch (IOException e) {
                // An IOException is printed and the resource is treated as absent, so no tag is
                // returned for it.
                e.printStackTrace();
            }
        }
        String result = "";
        if (exist) {
            // Only files that exist get a tag; its URL is the domain prefix followed by the
            // relative path.
            filePath = domain(request) + filePath;

            if (type == IncludeType.JavaScript) {
                result = new Include(filePath, "javascript", type).toString();
            } else {
                result = new Include(filePath, type).toString();
            }
        }
        return result;
    }

    /**
     * If STATIC_RESOURCE_HTTP is set it takes precedence, with a "/" added when it lacks a
     * trailing slash. Otherwise the wrapper's prefixed context path plus "/" is used.
     */
    private static String domain(DreamHttpServletRequestWrapper request) {


        String httpHead = ResourceManager.getAppKey("STATIC_RESOURCE_HTTP", "");

        if (!StringUtil.isEmpty(httpHead)) {
            if (!httpHead.endsWith("/")) {
                // 增加"/"符号
                httpHead = httpHead + "/";
            }
        } else {
            httpHead = request.getContextPath() + "/";
        }
        return httpHead;
    }


    /**
     * Parameterized lookup of one G_LIST row by id. The first row is returned as JSON, or null
     * when no row matches.
     */
    private static JSONObject getList(String id) {

        Sql sql = new Sql("SELECT ID,MODULE_ID,PROJECT_ID,SOURCE_ID, PRODUCT_ID FROM G_LIST WHERE ID=?");
        sql.getParameters().add(new Parameter("ID", id));
        DataTable dt = DBManager.getDataTable(sql);
        if (dt.getTotal() > 0) {
            return JSONUtil.dataRow2json(dt.getRow(0), true);
        }
        return null;
    }

    /**
     * These paths are relative and resolve one directory above the page URL; each is registered
     * under its file name.
     */
    public static void includeZTree(IPage page) {
        page.setScript("jquery.ztree.core.js",
                new Include("../external/ztree/js/jquery.ztree.core.js", "javascript", IncludeType.JavaScript));
        page.setScript("jquery.ztree.excheck.js",
                new Include("../external/ztree/js/jquery.ztree.excheck.js", "javascript", IncludeType.JavaScript));
        page.setStyle("zTreeStyle.css", new Include("../external/ztree/css/zTreeStyle/zTreeStyle.css", IncludeType.CSS));
    }

    public static void includeAliIconFont(IPage page) {
        page.setStyle("iconfont.css", new Include("../external/iconfont/iconfont.css", IncludeType.CSS));
    }
}
