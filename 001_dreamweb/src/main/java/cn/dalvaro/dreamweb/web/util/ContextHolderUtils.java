/*
 * Gives static access to the servlet request and session that Spring's RequestContextHolder binds
 * to the current thread, so code without a request parameter can still reach them. getRequest is
 * the fallback for the other helpers when no request is passed, and each helper copes with the
 * null it returns off a request thread. Mobile detection uses only the request URI, and the
 * runtime choice uses only request parameters. The cache headers depend on a flag that is read
 * once when the class loads.
 */
package cn.dalvaro.dreamweb.web.util;

import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import xsf.resource.ResourceManager;

public class ContextHolderUtils {
    /**
     * Read once at class load with a default of true, so a change needs a restart.
     * setResponseHeaders adds no-cache headers only when this is false.
     */
    private static Boolean casCache = ResourceManager.getAppKey("CasCache", true);

    /**
     * 获取请求对象
     *
     * @return
     */
    public static HttpServletRequest getRequest() {
        HttpServletRequest request = null;
        try {
            // Outside a request thread getRequestAttributes returns null, so this line throws and
            // the catch turns that into a null result.
            request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        } catch (Exception e) {

        }
        return request;
    }


    /**
     * 判断是否是移动端发送的请求
     *
     * @param requests
     * @return
     */
    public static Boolean isMobileClient(HttpServletRequest... requests) {
        Boolean isMobile = false;
        HttpServletRequest request = null;
        // Only the first vararg is used; with none, the thread-bound request is taken.
        if (requests.length != 0) {
            request = requests[0];
        } else {
            request = ContextHolderUtils.getRequest();
        }
        if (request != null) {
            String requestUrl = request.getRequestURI();
            // Example: a URI of "/app/fn/list" counts as mobile, while "/app/list" does not.
            if (requestUrl!=null&&requestUrl.contains("fn/")) {
                isMobile = true;
            }
        }
        return isMobile;
    }

    /**
     * 获取移动端运行环境，优先取请求参数runtimeType，其次取type
     *
     * @return
     */
    public static String getMobileRuntime(HttpServletRequest request) {
        if (request == null)
            request = getRequest();
        // This default is kept when the request is null or both parameters are empty.
        String runtime = SystemConfig.MOBILE_RUNTIME;
        if (request != null && StringUtil.isNotEmpty(request.getParameter("runtimeType"))) {
            runtime = request.getParameter("runtimeType");
        } else if((request != null && StringUtil.isNotEmpty(request.getParameter("type")))) {
            runtime = request.getParameter("type");
        }
        return runtime;
    }

    /**
     * 获取当前请求的session
     *
     * @return
     */
    public static HttpSession getSession() {
        HttpServletRequest request=getRequest();
        if(request==null){
            return null;
        }
        request.getParameter("sessionId");
        return request.getSession();
    }

    private final static Map<String, HttpSession> sessionMap = new HashMap<String, HttpSession>();

    /**
     * Falls back to the current request's session when the id has no entry, so it can return null
     * outside a request.
     */
    public static HttpSession getSession(String sessionId) {
        HttpSession session = sessionMap.get(sessionId);
        return session == null ? getSession() : session;
    }

    public static void removeSession(String sessionId) {
        if (sessionMap.containsKey(sessionId))
            sessionMap.remove(sessionId);
    }

    /**
     * 对于生成页面或返回服务请求头的更改
     *
     * @param response
     */
    public static void setResponseHeaders(HttpServletResponse response) {
        if (!casCache) {
            response.setHeader("Pragma", "No-Cache");
            response.setHeader("Cache-Control", "No-Cache");
            // An Expires value of 0 is the epoch, a date that has already passed.
            response.setDateHeader("Expires", 0);
        }
    }

}
