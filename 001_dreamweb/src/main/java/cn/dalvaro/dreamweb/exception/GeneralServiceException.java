/*
 * Carries an HTTP status, an error status, optional custom text and a map of extra data for a
 * failed service call, and composes the text the caller sees. Every constructor with arguments
 * funnels into the three-argument one. Omitted values are filled with 500 and SERVER_ERROR, and an
 * empty message means the text should come from message.properties. getMessage picks custom text
 * first, then the properties entry keyed by the error code, then the ErrorStatus text, and may
 * append the code. Throwable's own detail message is never set, so getMessage and toString both
 * show the composed text.
 */
package cn.dalvaro.dreamweb.exception;

import cn.dalvaro.dreamweb.util.MessageUtil;
import cn.dalvaro.dreamweb.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

import xsf.resource.ResourceManager;
import xsf.util.StringHelper;

public class GeneralServiceException extends RuntimeException implements AdditionalExceptionInfo {
    /**
     * Per-instance logger, used only to record a missing properties key at debug level.
     */
    protected final Logger log = LoggerFactory.getLogger(GeneralServiceException.class);

    private static final long serialVersionUID = 2281173614433470457L;

    /**
     * ErrorCode
     */
    private ErrorStatus errorStatus;

    /**
     * HttpStatus
     */
    private HttpStatus httpStatus;

    /**
     * message.properties中文案/自定义文案
     */
    private String message;

    /**
     * 额外数据
     */
    private Map<String, Object> extras = new HashMap<>();

    /**
     * 不带任何信息抛异常
     */
    public GeneralServiceException() {

    }

    /**
     * 抛自定义文案异常, 默认状态码为500
     * @param message 文案
     */
    public GeneralServiceException(String message) {
        this(HttpStatus.INTERNAL_SERVER_ERROR, ErrorStatus.SERVER_ERROR, message);
    }

    /**
     * 抛错误码异常, 默认状态码为500, 文案为message.properties中文案
     * @param errorStatus 错误码
     */
    public GeneralServiceException(ErrorStatus errorStatus) {
        this(HttpStatus.INTERNAL_SERVER_ERROR, errorStatus, "");
    }

    /**
     * 抛自定义文案异常
     * @param httpStatus 状态码400/403/404/500
     * @param message 文案
     */
    public GeneralServiceException(HttpStatus httpStatus, String message) {
        this(httpStatus, ErrorStatus.SERVER_ERROR, message);
    }

    /**
     * 抛错误码异常
     * @param errorStatus 错误码
     * @param message 自定义文案(若为空则用message.properties)
     */
    public GeneralServiceException(ErrorStatus errorStatus, String message) {
        this(HttpStatus.INTERNAL_SERVER_ERROR, errorStatus, message);
    }

    /**
     * 抛错误码异常, 文案为message.properties中文案
     * @param httpStatus 状态码400/403/404/500
     * @param errorStatus 错误码
     */
    public GeneralServiceException(HttpStatus httpStatus, ErrorStatus errorStatus) {
        this(httpStatus, errorStatus, "");
    }

    /**
     * 抛全参异常
     * @param httpStatus 状态码400/403/404/500
     * @param errorStatus 错误码
     * @param message 自定义文案(若为空则用message.properties)
     */
    public GeneralServiceException(HttpStatus httpStatus, ErrorStatus errorStatus, String message) {
        // The delegating constructors end here; values are stored as given, so a null httpStatus
        // or errorStatus stays null.
        this.httpStatus = httpStatus;
        this.errorStatus = errorStatus;
        this.message = message;
    }

    public ErrorStatus getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(ErrorStatus errorStatus) {
        this.errorStatus = errorStatus;
    }

    public String getErrorCode() {
        // Turns the status code into text by concatenating it with an empty string; errorStatus
        // must be non-null here.
        return errorStatus.getCode() + "";
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public void setMessage(String message) {
        // Non-empty text set here overrides both the properties lookup and the ErrorStatus text in
        // getMessage.
        this.message = message;
    }

    @Override
    public String getMessage() {
        // Example: message empty, errorStatus code 1001, properties text "Denied" and
        // IsShowErrorCode true gives "Denied(1001)"; with custom text "Busy" it gives
        // "Busy(1001)".
        String result = "";
        if (StringHelper.isNotNullAndEmpty(message)) {
            result = message;
        } else if (errorStatus != null) {
            // 优先取message.properties中文案
            try {
                // A missing key is not treated as an error: it is logged at debug and result stays
                // empty, so the ErrorStatus text is tried next.
                result = MessageUtil.findMessage(getErrorCode());
            } catch (MissingResourceException e) {
                log.debug(e.getMessage());
            }
            // 本地文案为空时, 取ErrorStatus中文案
            if (StringHelper.isNullOrEmpty(result)) {
                result = StringUtil.nullToEmpty(errorStatus.getMessage());
            }
        }

        boolean isShowErrorCode = ResourceManager.getAppKey("IsShowErrorCode", true);
        // The code suffix is added only to non-empty text, so an exception with no text at all
        // still returns an empty string.
        if (isShowErrorCode && StringUtil.isNotEmpty(result) && errorStatus != null) {
            result += "(" + errorStatus.getCode() + ")";
        }
        return result;
    }

    @Override
    public Map<String, Object> getExtras() {
        // Returns the live map itself, so entries a caller adds stay on the exception; the handler
        // reads __rethrowRequest, __rethrowReferer and path from it.
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        // Replaces the map outright; passing null makes getExtras return null.
        this.extras = extras;
    }

}
