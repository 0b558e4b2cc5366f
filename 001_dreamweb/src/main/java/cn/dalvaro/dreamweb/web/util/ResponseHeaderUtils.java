/*
 * Adds protective response headers and checks the Referer of each request it is called for. After
 * the XSS, sniffing and optional Content-Security-Policy headers are set, a non-empty Referer
 * passes only if it comes from a listed editor page, matches a whitelist entry from database
 * config, or starts with this system's own address or its base address. Any other Referer is
 * logged and rejected with a FORBIDDEN service exception. A request with no Referer is never
 * rejected. startsWithBase and getRequestIpUrl serve only this check.
 */
package cn.dalvaro.dreamweb.web.util;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.mobile.p1000.common.util.MobileBaseUtil;
import cn.dalvaro.p1000.util.SuperKit;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

import xsf.resource.ResourceManager;

public class ResponseHeaderUtils {
    private static final Logger logger = LoggerFactory.getLogger(ResponseHeaderUtils.class);

    public static void addHeaders(ServletResponse resp, HttpServletRequest request) {
        if (resp == null) return;
        String url = request.getRequestURI();
        // Editor URLs return before any header is set or any Referer is checked.
        if (url.indexOf("/external/ueditor") >= 0) {
            return;
        }
        HttpServletResponse response = (HttpServletResponse) resp;
        response.setHeader("X-XSS-Protection", "1; mode=block");
        response.setHeader("X-Content-Type-Options", "nosniff");

        // Read on every call, so this flag takes effect without a restart.
        boolean disabledSecurityPolicy = ResourceManager.getAppKey("DISABLED_SECURITY_POLICY", false);
        if (!disabledSecurityPolicy) {
            response.setHeader("Content-Security-Policy", "default-src * ksoWPSCloudSvr: suwellofd: dstrayspirit: scanner:;"
                    + "font-src * data:; style-src 'self' 'unsafe-inline'; script-src 'self' 'unsafe-inline' 'unsafe-eval' https://api.map.baidu.com;"
                    + "img-src * data:");

        }
        String referer = request.getHeader("Referer");
        //来自以下编辑器页面的请求不做来源校验
        if (StringUtil.hasLength(referer)) {
            // The test is indexOf > 0, so a match at position 0 is not counted. In a full URL
            // these names come after the scheme and host.
            if (referer.indexOf("officeEditor") > 0
                    || referer.indexOf("officeditor") > 0
                    || referer.indexOf("sendbytoken.htm") > 0
                    || referer.indexOf("sendBack.htm") > 0
                    || referer.indexOf("sendBackRange.htm") > 0
                    || referer.indexOf("flow_index_workinfo.html") > 0
                    ) {
                return;
            }
            String refererWhitelist = SuperKit.getStringFromDBConfig("SYS-SEC-0015");
            if (StringUtil.hasLength(refererWhitelist)) {
                // Whitelist entries are one per line, trimmed, so a CRLF line loses its "\r"; blank
                // lines are skipped. They match case-insensitively anywhere in the Referer.
                String[] whitelistEntries = refererWhitelist.split("\n");
                for (String whitelistEntry : whitelistEntries) {
                    if (whitelistEntry.trim().length() > 0
                            && referer.toUpperCase().indexOf(whitelistEntry.toUpperCase().trim()) >= 0)
                        return;
                }
            }
            // First origin tried: the scheme, Host header and context path of this same request.
            String systemPath = request.getScheme() + "://" + request.getHeader("host") + request.getContextPath();
            if (startsWithBase(referer, systemPath)) {
                return;
            }
            // Second origin tried: the mobile base path or the configured base address, as chosen
            // by getRequestIpUrl.
            String basePath = getRequestIpUrl(request);
            if (!startsWithBase(referer, basePath)) {
                logger.error("访问权限限制referer= {} ,basePath= {};如果误报请登录管理员账号:系统设置-》安全策略-》引用来源白名单 添加{}",
                        referer, basePath, referer);
                throw new GeneralServiceException(HttpStatus.FORBIDDEN, ErrorStatus.SECURITY_WHITE_LIST);
            }
        }
    }

    private static boolean startsWithBase(String referer, String base) {
        String r = referer.toLowerCase();
        String b = base.toLowerCase();
        if (!r.startsWith(b)) {
            return false;
        }
        if (r.length() == b.length() || b.endsWith("/")) {
            return true;
        }
        char next = r.charAt(b.length());
        return next == '/' || next == '?' || next == '#' || next == ':';
    }

    /**
     * Mobile requests take the mobile base path and others the SYS-SYS-0009 config value. An empty
     * value, or a non-mobile request in DEV mode, falls back to the scheme plus the Host header.
     */
    private static String getRequestIpUrl(HttpServletRequest request) {
        Boolean isMobileClient = ContextHolderUtils.isMobileClient(request);
        String systemPath = null;
        if (isMobileClient) {
            systemPath = MobileBaseUtil.getMobileBasePath(request);
        } else {
            systemPath = SuperKit.getStringFromDBConfig("SYS-SYS-0009");
        }
        if (StringUtil.isEmpty(systemPath) || (SystemConfig.DEV && !isMobileClient)) {
            systemPath = request.getScheme() + "://" + request.getHeader("host");
        } else {
            if (systemPath.endsWith("/")) {
                systemPath = systemPath.substring(0, systemPath.length() - 1);
            }
            systemPath = systemPath.replaceAll(request.getContextPath(), "");

        }
        return systemPath;
    }
}
