/*
 * Wraps a request so getContextPath puts a configured prefix in front of the real context path,
 * unless the prefix is empty or the path already starts with it. Every other call goes straight to
 * the wrapped request.
 */
package cn.dalvaro.dreamweb.web.util;

import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.util.SuperKit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DreamHttpServletRequestWrapper extends HttpServletRequestWrapper {

    public DreamHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    public String getContextPath() {
        HttpServletRequest req =  (HttpServletRequest) super.getRequest();
        String contextPath = req.getContextPath();
        String prefix = SuperKit.getStringFromResource("CONTEXT_PATH_PREFIX");
        if (StringUtil.isEmpty(prefix)) {
            return req.getContextPath();
        }
        if(StringUtil.isNotEmpty(contextPath)){
            if ( contextPath.startsWith(prefix))
                return req.getContextPath();
        }

        // Example: prefix "/gw" with context "/app" gives "/gw/app", while a context of "/gw/app"
        // is returned unchanged.
        return SuperKit.getStringFromResource("CONTEXT_PATH_PREFIX") + req.getContextPath();
    }
}
