/*
 * Turns any exception escaping a Spring MVC controller into a response: it picks the status code,
 * logs the error, may save it to the error log table, and returns an error page or a JSON body.
 * exceptionHandler drives the flow. It restores the original path and referer for rethrown errors,
 * builds the log and display text, and writes the trace header. Then it branches on the exception
 * type. Each branch decides whether to save, how to log and which status to set, then hands off to
 * result, errorResult or jsonResult. Those return JSON for Ajax requests and an HTML view
 * otherwise.
 */
package cn.dalvaro.dreamweb.exception.handler;

import cn.dalvaro.dreamweb.exception.APIException;
import cn.dalvaro.dreamweb.exception.AdditionalExceptionInfo;
import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.exception.LicAuthException;
import cn.dalvaro.dreamweb.exception.entity.ErrorLogEntity;
import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.persistence.dao.EntityDao;
import cn.dalvaro.dreamweb.util.IpLocalUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.support.spring.FastJsonJsonView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.ModelAndView;

import xsf.resource.ResourceManager;

/**
 * With no arguments the advice covers every controller, and the Exception.class handler below
 * catches every exception type.
 */
@ControllerAdvice
public class CommonExceptionHandler {

    private static Logger logger = Logger.getLogger(CommonExceptionHandler.class);

    /**
     * 数据操作类
     */
    @Autowired
    private EntityDao entityDao;

    @ExceptionHandler(Exception.class)
    public ModelAndView exceptionHandler(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        //取得路径
        String path = request.getPathInfo();
        // Both path and referer may be replaced below when the request is the /error/rethrow
        // forward.
        String referer = request.getHeader("Referer");

        StringBuilder sb = new StringBuilder();
        StringBuilder sbInfo = new StringBuilder();
        // 处理rethrow异常信息
        if (path != null && path.equals("/error/rethrow")) {
            if (ex instanceof AdditionalExceptionInfo) {
                AdditionalExceptionInfo gex = (AdditionalExceptionInfo) ex;
                if (gex.getExtras() != null) {
                    // Rethrown errors carry the original path and referer in extras under these
                    // keys; each replaces the current value only when non-empty.
                    String tempPath = ValueUtil.getString(gex.getExtras().get("__rethrowRequest"));
                    String tempReferer = ValueUtil.getString(gex.getExtras().get("__rethrowReferer"));
                    if (StringUtil.isNotEmpty(tempPath)) {
                        path = tempPath;
                    }
                    if (StringUtil.isNotEmpty(tempReferer)) {
                        referer = tempReferer;
                    }
                }
            }
        }
        // sb is the full log line with path and referer; sbInfo is the shorter form used as
        // fallback display text.
        sb.append("出现异常：").append(ex.toString())
                .append(",\npath=").append(path).append(",\nreferer=").append(referer);
        sbInfo.append("出现异常：").append(ex.toString());

        // 错误消息
        String errorMsg = "";
        // The shown text is the exception's own message when present; otherwise the short form,
        // plus the whole stack trace when SystemConfig.DEBUG is set.
        if (StringUtil.isNotEmpty(ex.getMessage())) {
            errorMsg = ex.getMessage();
        } else {
            errorMsg = sbInfo.toString();
            if (SystemConfig.DEBUG) {
                errorMsg += ",errorStackTrace\n" + StringUtil.getStackTraceString(ex);
            }
        }

        // Called once for every exception, so in debug mode the dwErr header is set on every
        // branch, and the same trace feeds both saving and the view.
        String trace = outputTraceInfo(response, ex);

        // A failure on /adminlogin invalidates the current session; getSession(false) avoids
        // creating a new session just to destroy it.
        if (StringUtil.hasLength(path) && path.equals("/adminlogin")) {
            HttpSession session = request.getSession(false);
            //session存在则销毁
            if (session != null && request.isRequestedSessionIdValid()) {
                session.invalidate();
            }
        }
        // 判断是否为ajax请求
        boolean isAjax = isAjax(request);
        // APIException is always saved and logged with its stack trace, and answered as JSON with
        // its own code and token regardless of the Ajax header.
        if (ex instanceof APIException) {
            saveErrorInfo(ex, request, trace, path, referer);
            logger.error(sb.toString(), ex);
            APIException gex = (APIException) ex;
            response.setStatus(gex.getHttpStatus().value());
            return jsonResult(gex.getErrorCode(), errorMsg, gex.getToken());
        } else if (ex instanceof LicAuthException) {
            if (isAjax) {
                saveErrorInfo(ex, request, trace, path, referer);
            }
            GeneralServiceException gex = (GeneralServiceException) ex;
            logger.error("auth: " + ex.getMessage());
            response.setStatus(gex.getHttpStatus().value());
            return result(request, gex, trace);
        } else if (ex instanceof GeneralServiceException) {
            // Known service errors are saved only for Ajax requests; their status comes from the
            // exception, e.g. 404 selects the /error/404 view in result.
            if (isAjax) {
                saveErrorInfo(ex, request, trace, path, referer);
            }
            GeneralServiceException gex = (GeneralServiceException) ex;
            logGeneralError(request, referer, sb, gex);
            response.setStatus(gex.getHttpStatus().value());
            return result(request, gex, trace);
        }

        // 保存异常信息
        if (isAjax) {
            // Any other exception is saved only for Ajax requests and always answered with status
            // 500.
            saveErrorInfo(ex, request, trace, path, referer);
        }

        // 未处理异常
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        logger.error(sb.toString(), ex);
        // 异常500返回
        return errorResult(errorMsg, "error/500", request, trace);
    }

    /**
     * 保存异常信息
     * @param ex 异常
     * @param request 请求
     * @param trace 异常堆栈
     * @param path 请求路径
     * @param referer referer
     */
    private void saveErrorInfo(Exception ex, HttpServletRequest request, String trace, String path, String referer) {
        // Returns early for PERMISSION_USER_NOT_LOGGED_IN so requests without a login never fill
        // the error log; every other exception, including one without an ErrorStatus, is saved.
        if (ex instanceof GeneralServiceException) {
            GeneralServiceException gex = (GeneralServiceException) ex;
            ErrorStatus errorStatus = gex.getErrorStatus();
            if (errorStatus != null) {
                // 未登录请求, 不保存异常信息
                if (errorStatus.getCode() == ErrorStatus.PERMISSION_USER_NOT_LOGGED_IN.getCode()) {
                    return;
                }
            }
        }
        String servletPath = request.getServletPath();
        String controllerPath = "";
        // A null path, or one under /ctrl, leaves the address empty; otherwise servlet path /app
        // and path /user/list give /app/user/list.
        if (path != null && !path.startsWith("/ctrl")) {
            controllerPath = servletPath + StringUtil.nullToEmpty(path);
        }
        ErrorLogEntity logEntity = new ErrorLogEntity();
        logEntity.setId(SuperKit.getUUID());
        logEntity.setErrorTime(new Date());
        logEntity.setRequestAddress(controllerPath);
        logEntity.setRequestParam(request.getQueryString());
        logEntity.setRequestMethod(request.getMethod());
        logEntity.setRequestRefer(referer);
        logEntity.setErrorContent(trace);
        entityDao.save(logEntity);
    }

    /**
     * 输出stackTrace
     * @param response 响应
     * @param ex 异常
     * @return trace
     */
    private String outputTraceInfo(HttpServletResponse response, Exception ex) {
        String fullTrace = "";
        // A failure while rendering the trace is logged and leaves the trace empty instead of
        // replacing the original exception.
        try {
            fullTrace = StringUtil.getStackTraceString(ex);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        if (SystemConfig.DEBUG) {
            String truncatedTrace = "";
            if (StringUtil.isNotEmpty(fullTrace)) {
                // Caps the header value at 500 characters: a 1200-character trace sends its first
                // 500, a 300-character one is sent whole.
                int len = fullTrace.length() < 500 ? fullTrace.length() : 500;
                truncatedTrace = fullTrace.substring(0, len);
            }
            response.setHeader("dwErr", truncatedTrace);
        }

        // When DisplayStackTrace is off, the trace is dropped from both the saved log row and the
        // page model.
        if (ResourceManager.getAppKey("DisplayStackTrace", true)) {
            return fullTrace;
        } else {
            return "";
        }
    }

    /**
     * 处理已知异常
     * @param request request
     * @param referer referer
     * @param sb 错误信息构造器
     * @param gex 已知异常
     */
    private void logGeneralError(HttpServletRequest request, String referer, StringBuilder sb, GeneralServiceException gex) {
        ErrorStatus errorStatus = gex.getErrorStatus();
        if (errorStatus != null) {
            // 未登录请求, 只记录警告
            if (errorStatus.getCode() == ErrorStatus.PERMISSION_USER_NOT_LOGGED_IN.getCode()) {
                String ip = IpLocalUtil.getIPAddress(request);
                sb.setLength(0);
                String path = (String) gex.getExtras().get("path");

                sb.append(gex.getMessage()).append(" requestIP=").append(ip)
                        .append(",path=").append(path).append("\nreferer=").append(referer);
                logger.warn(sb + System.getProperty("line.separator"));
                return;
            }
        }
        // All other known errors log the prepared text with the stack trace.
        logger.error(sb.toString(), gex);
    }

    /**
     * 是否为ajax请求
     * @param request 请求
     * @return 是否为ajax请求
     */
    private boolean isAjax(HttpServletRequest request) {
        logger.debug(request.getHeader("User-Agent"));
        logger.debug(request.getHeader("X-Requested-With"));
        // Detects Ajax only by the X-Requested-With header, compared case-insensitively; requests
        // without it get HTML.
        return "XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"));
    }

    /**
     * 500 结果返回
     * @param message 错误消息
     * @param url 地址
     * @param request request
     * @return ModelAndView
     */
    private ModelAndView errorResult(String message, String url, HttpServletRequest request, String trace) {
        // Used only for unhandled exceptions, so the JSON code is WebConstants.CODE_ERROR rather
        // than an ErrorStatus code.
        if (isAjax(request)) {
            // 返回json
            return jsonResult(WebConstants.CODE_ERROR, message, "");
        } else {
            // 返回html
            return normalResult(message, url, trace);
        }
    }

    /**
     * ajax or html 结果返回
     * @param request request
     * @param ex GeneralServiceException
     * @param trace 异常stackTrace
     * @return ModelAndView
     */
    private ModelAndView result(HttpServletRequest request, GeneralServiceException ex, String trace) {
        // For GeneralServiceException, toString calls getMessage, so empty text falls back to the
        // class name followed by a colon.
        String errorMsg = StringUtil.isNotEmpty(ex.getMessage()) ? ex.getMessage() : ex.toString();
        if (isAjax(request)) {
            // 返回json
            return jsonResult(ex.getErrorCode(), errorMsg, "");
        } else {
            // 返回html
            String viewName = "/error/500";
            // Only 404 and 403 have dedicated views; 400 and every other status fall back to
            // /error/500.
            if (ex.getHttpStatus().value() == HttpStatus.NOT_FOUND.value()) {
                viewName = "/error/404";
            } else if (ex.getHttpStatus().value() == HttpStatus.FORBIDDEN.value()) {
                viewName = "/error/403";
            }
            return normalResult(errorMsg, viewName, trace);
        }
    }

    /**
     * 返回HTML
     * @param message 错误消息
     * @param url 地址
     * @return ModelAndView
     */
    private ModelAndView normalResult(String message, String url, String trace) {
        Map<String, String> model = new HashMap<>();
        model.put("errorMessage", message);
        model.put("ApplicationTitle", SuperKit.getApplicationTitle());
        model.put("projectId", SuperKit.getProjectId());
        // The page shows the trace only when DisplayStackTrace is on; otherwise the key holds an
        // empty string.
        model.put("stackTrace", ResourceManager.getAppKey("DisplayStackTrace", false) ? trace : "");
        return new ModelAndView(url, model);
    }

    /**
     * 返回JSON
     * @param message 错误消息
     * @return ModelAndView
     */
    private ModelAndView jsonResult(String code, String message, String token) {
        ModelAndView mv = new ModelAndView();
        // 使用json视图输出
        FastJsonJsonView view = new FastJsonJsonView();
        Map<String, Object> attributes = new HashMap<>();
        // Every JSON error body has the same four keys: type "error", the code, the message, and a
        // token that is empty unless it came from an APIException.
        attributes.put("type", "error");
        attributes.put("code", code);
        attributes.put("message", message);
        attributes.put("token", token);
        // FastJsonJsonView renders these attributes as the response body, so no view name is set.
        view.setAttributesMap(attributes);
        mv.setView(view);
        return mv;
    }

}
