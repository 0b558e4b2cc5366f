/*
 * One operation-log record kept as string fields, whose toString gives its JSON form, plus a
 * helper that picks a record's display name from a title or a key.
 */
package cn.dalvaro.dreamweb.log.entity;

import com.alibaba.fastjson.JSON;

/**
 * 操作日志实体类，提交给统一日志服务
 */
public class ActlogEntity {
    /** 主键 */
    private String id;
    /** 应用编码 */
    private String appId;
    /** 操作记录主键 */
    private String infoId;
    /** 日志类型 */
    private String logType;
    /** 日志子类型 */
    private String subType;
    /** 日志内容 */
    private String content;
    /** 操作人 */
    private String userId;
    private String userName;
    /** 操作人单位 */
    private String unitId;
    /** 客户端IP */
    private String ip;
    /** 操作时间 */
    private String logTime;

    /**
     * 日志内容中记录的名称：有标题时用标题，否则用主键
     * @param title 标题
     * @param pk 主键
     */
    public String getRecordFileName(String title, String pk) {
        // Null and empty titles both fall back to pk, but a blank title such as " " is kept: ("",
        // "doc-1") gives "doc-1", and ("Report", "doc-1") gives "Report".
        return title == null || "".equals(title) ? pk : title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    @Override
    public String toString() {
        // fastjson writes one key per no-arg getter (infoId, logTime and so on) and by default
        // drops keys whose value is null; getRecordFileName takes arguments, so it never appears
        // in the JSON.
        return JSON.toJSONString(this);
    }
}
