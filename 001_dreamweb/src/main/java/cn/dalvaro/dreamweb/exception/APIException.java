/*
 * Extends the general service exception with one extra value, the caller token, which is fixed at
 * construction and exposed only through a getter.
 */
package cn.dalvaro.dreamweb.exception;

import org.springframework.http.HttpStatus;

/**
 * 接口调用异常：以JSON（type/code/message/token）返回给调用方
 */
public class APIException extends GeneralServiceException {

    private static final long serialVersionUID = -6391847130965385920L;

    /**
     * 调用方令牌
     */
    private String token;

    public APIException(HttpStatus httpStatus, ErrorStatus errorStatus, String message, String token) {
        super(httpStatus, errorStatus, message);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
