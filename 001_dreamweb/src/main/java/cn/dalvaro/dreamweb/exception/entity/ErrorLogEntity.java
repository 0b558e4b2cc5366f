/*
 * Holds one row of the G_ERROR_LOG table describing a failed request: method, address, referer,
 * query string, error content, error type and time. The @Table, @Column and @PK annotations map
 * the class to the table, each field to its column, and id to the key.
 * CommonExceptionHandler.saveErrorInfo fills every field except the two error type fields and
 * saves the object through EntityDao.
 */
package cn.dalvaro.dreamweb.exception.entity;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;
import cn.dalvaro.dreamweb.bean.SystemCommonBean;

import java.util.Date;

/**
 * 异常日志
 */
@Table(name = "G_ERROR_LOG")
public class ErrorLogEntity extends SystemCommonBean {

    /**
     * ID
     */
    @PK
    @Column(name = "ID")
    private String id;

    /**
     * 请求方式
     */
    @Column(name = "REQ_METHOD")
    private String requestMethod;

    /**
     * 请求地址
     */
    @Column(name = "REQ_ADDRESS")
    private String requestAddress;

    /**
     * 请求referer
     */
    @Column(name = "REQ_REFER")
    private String requestRefer;

    /**
     * 请求参数
     */
    @Column(name = "REQ_PARAM")
    private String requestParam;

    /**
     * 错误信息
     */
    @Column(name = "ERROR_CONTENT")
    private String errorContent;

    /**
     * dwErrorType
     */
    @Column(name = "ERROR_TYPE")
    private String errorType;

    /**
     * dwErrorTypeText
     */
    @Column(name = "ERROR_TYPE_TEXT")
    private String errorTypeText;

    /**
     * 发生时间
     */
    @Column(name = "ERROR_TIME", type = java.sql.Types.TIMESTAMP)
    private Date errorTime;

    public ErrorLogEntity() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // The handler passes a fresh SuperKit.getUUID value, one per saved row.
        this.id = id;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestAddress() {
        return requestAddress;
    }

    public void setRequestAddress(String requestAddress) {
        // Receives the servlet path plus path info, or an empty string when the path is null or
        // starts with /ctrl.
        this.requestAddress = requestAddress;
    }

    public String getRequestRefer() {
        return requestRefer;
    }

    public void setRequestRefer(String requestRefer) {
        this.requestRefer = requestRefer;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        // Receives request.getQueryString(), so only the URL query part is recorded, and null when
        // the URL has none.
        this.requestParam = requestParam;
    }

    public String getErrorContent() {
        return errorContent;
    }

    public void setErrorContent(String errorContent) {
        // Receives the trace from outputTraceInfo, which is empty when DisplayStackTrace is off.
        this.errorContent = errorContent;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorTypeText() {
        return errorTypeText;
    }

    public void setErrorTypeText(String errorTypeText) {
        this.errorTypeText = errorTypeText;
    }

    public Date getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(Date errorTime) {
        // The column type is declared as java.sql.Types.TIMESTAMP; the handler sets the moment the
        // row is built.
        this.errorTime = errorTime;
    }
}
