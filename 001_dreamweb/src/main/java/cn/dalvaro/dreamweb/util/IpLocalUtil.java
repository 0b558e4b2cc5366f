/*
 * Picks the client address from proxy headers in a fixed priority order and falls back to the
 * socket's remote address.
 */
package cn.dalvaro.dreamweb.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 客户端IP地址
 */
public class IpLocalUtil {

    private static final String[] HEADERS = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "X-Real-IP"};

    private IpLocalUtil() {
    }

    /**
     * 依次取代理头中的首个有效地址，都没有时取连接的远端地址
     */
    public static String getIPAddress(HttpServletRequest request) {
        for (String header : HEADERS) {
            String ip = request.getHeader(header);
            if (ip != null && ip.indexOf(',') > 0) {
                ip = ip.substring(0, ip.indexOf(','));
            }
            // Blank values and the literal "unknown" (any case) skip to the next header.
            if (StringUtil.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip.trim())) {
                return ip.trim();
            }
        }
        return request.getRemoteAddr();
    }
}
