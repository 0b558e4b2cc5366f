/*
 * Signals a failed license authorization; its text always comes from message.properties or the
 * ErrorStatus.
 */
package cn.dalvaro.dreamweb.exception;

import org.springframework.http.HttpStatus;

/**
 * Lic Authorize验证异常
 */
public class LicAuthException extends GeneralServiceException implements AdditionalExceptionInfo {

    public LicAuthException(HttpStatus httpStatus, ErrorStatus errorStatus) {
        super(httpStatus, errorStatus, "");
    }
}
