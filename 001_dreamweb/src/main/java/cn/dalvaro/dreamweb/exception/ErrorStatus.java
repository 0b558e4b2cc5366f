/*
 * Defines the fixed set of status values, each pairing a numeric code with a Chinese message that
 * callers read through getCode, getMessage or toString. Codes are grouped by their leading digits:
 * 0 for success, 1xxxx general, licensing and file status, 2xxxx parameters, 25xxx validation,
 * 3xxxx permissions, 4xxxx data, 5xxxx interfaces, 6xxxx servers and storage, 7xxxx security,
 * 8xxxx third-party document calls and 9xxxx gateway. Codes are not unique and several constants
 * share one message, so only the constant itself, not its code or text, identifies a status.
 */
package cn.dalvaro.dreamweb.exception;

/**
 * @description：错误状态枚举
 */
public enum ErrorStatus {
    /**
     * 成功
     */
    SUCCESS(0, "操作成功"),
    /***
     * 通用错误
     */
    ERROR(10000, "通用错误"),
    COMMON_QUERY_ERROR(10001, "查询失败"),
    COMMON_UPDATE_ERROR(10002, "更新失败"),
    COMMON_DELETE_ERROR(10003, "删除失败"),
    COMMON_SAVE_ERROR(10004, "保存失败"),
    COMMON_SAVE_SUCCESS(10005, "保存成功"),
    ASSERT_ERROR(10006,"断言错误"),
    COMMON_CRYPTO_DECRYPT(10007,"解密失败"),
    COMMON_CRYPTO_ENCRYPT(10008,"加密失败"),
    /**
     * From here through AUTH_PROJECT_CODE_NOT_MATCH every constant carries the same message, so a
     * user sees identical text for each licensing failure and only the code, 10010 to 10021, tells
     * them apart.
     */
    AUTH_LICENSE_FILE_NOT_FOUND(10010, "该系统未被授权，请购买后再使用"),
    AUTH_LICENSE_FILE_EMPTY(10011, "该系统未被授权，请购买后再使用"),
    AUTH_LICENSE_INVALID(10012,"该系统未被授权，请购买后再使用"),
    AUTH_LICENSE_DECRYPT_ERROR(10013,"该系统未被授权，请购买后再使用"),
    AUTH_PUBLIC_KEY_NOT_FOUND(10014, "该系统未被授权，请购买后再使用"),
    AUTH_LICENSE_OVERDUE(10015, "该系统未被授权，请购买后再使用"),
    AUTH_APPLY_DATE_EMPTY(10016, "该系统未被授权，请购买后再使用"),
    AUTH_EXPIRY_DATE_EMPTY(10017, "该系统未被授权，请购买后再使用"),
    AUTH_PROJECT_NAME_EMPTY(10018, "该系统未被授权，请购买后再使用"),
    AUTH_PROJECT_CODE_EMPTY(10019, "该系统未被授权，请购买后再使用"),
    AUTH_PROJECT_NAME_NOT_MATCH(10020, "该系统未被授权，请购买后再使用"),
    AUTH_PROJECT_CODE_NOT_MATCH(10021, "该系统未被授权，请购买后再使用"),
    /**
     * These two share a message that refers to a single function rather than the whole system.
     */
    AUTH_FUNCTION_NOT_GRANT(10022, "该功能未被授权，请购买后再使用"),
    AUTH_AOP_FILE_NOT_FOUND(10023, "该功能未被授权，请购买后再使用"),
    /**
     * 文件单元
     */
    FILE_WRITE_ERROR(11001, "写文件失败"),
    FILE_COPY_ERROR(11002,"文件拷贝失败"),
    FILE_SAVE_HISTORY(11003, "保存历史版本失败"),
    THREAD_ERRORR(11004, "线程池线程处理异常"),
    /**
     * FILE_MJ_ERROR and FILE_NO_MB carry the same message and differ only in code, 11005 versus
     * 11006.
     */
    FILE_MJ_ERROR(11005,"文件未标密"),
    FILE_NO_MB(11006,"文件未标密"),
    FILE_MB(11007,"文件标密"),

    /**
     * 参数错误: 2xxxx
     */
    PARAM_ERROR(20000, "参数错误"),
    PARAM_IS_INVALID(20001, "参数无效"),
    PARAM_IS_BLANK(20002, "参数为空"),
    PARAM_TYPE_BIND_ERROR(20003, "参数类型错误"),
    PARAM_NOT_COMPLETE(20004, "参数缺失"),
    PARAM_VALUE_TOO_BIG(20005, "参数的值大于要求的值"),
    PARAM_VALUE_TOO_SMALL(20006, "参数的值小于要求的值"),
    PARAM_NOT_EMPTY_ID(20007,"ID不能为空"),
    PARAM_NOT_EMPTY_BT(20008,"标题不能为空"),
    PARAM_TOKEN_EMPTY(20009, "token为空"),
    PARAM_TIMESPAN_EMPTY(20010, "timespan为空"),
    PARAM_TIMESPAN_NOT_NUMBER(20011, "timespan非数字"),
    PARAM_APP_EMPTY(20012, "app为空"),
    PARAM_CODE_EMPTY(20013, "vcode为空"),
    PARAM_PWD_EMPTY(20014, "密码为空"),

    PARAM_UNITID_EMPTY(20015, "unitId为空"),
    PARAM_TIMESTAMP_EMPTY(20016, "时间戳为空"),
    PARAM_TIMESTAMP_ERROR(20017, "时间戳错误"),
    /**
     * 校验规则错误 25
     */
    VALIDATE_ERROR(25000, "校验错误"),
    VALIDATE_CHECKDIGITS_ERROR(25002, "标识符校验"),
    VALIDATE_CODE_ERROR(25003, "验证码错误"),
    VALIDATE_SENSEWORD_ERROR(25004, "敏感词校验"),
    /**
     * Declared after 25004 although its code is 25001, so values() and ordinal() follow this
     * declaration order and not numeric order.
     */
    VALIDATE_USER_LOGIN_ERROR(25001, "账号不存在或密码错误"),
    VALIDATE_USER_ACCOUNT_FORBIDDEN(25005, "账号已被禁用"),
    VALIDATE_USER_IDNUMBER_ERROR(25006, "身份证号码不正确"),

    /**
     * 关联文件校验错误
     */
    VALIDATE_RELATION_ERROR(25200, "关联文件校验错误"),
    VALIDATE_RELATION_NUM_TOO_BIG(25201, "关联的文件个数超出了范围"),
    VALIDATE_RELATION_MJ_TOO_HIGH(25202, "关联的文件密级不能高于主文件"),
    /**
     * 正文附件校验错误
     */
    VALIDATE_FILE_ERROR(25300, "正文附件校验错误"),
    VALIDATE_FILE_NUM_TOO_BIG(25301, "正文附件数量不能超过最大值"),
    VALIDATE_FILE_SIZE_TOO_BIG(25302, "正文附件大小不能超过最大值"),
    /**
     * Code 25305 is declared ahead of 25303 and 25304, so here too ordinal order does not match
     * code order.
     */
    VALIDATE_FILE_TYPE_NOT_MATCH(25305, "正文附件类型不在允许的范围内"),
    VALIDATE_FILE_MJ_TOO_LOW(25303, "涉密系统下，正文附件密级不能为空"),
    VALIDATE_FILE_IS_LOCK(25304, "当前正文或者附件正在编辑，请保存并关闭后发送"),
    /**
     * 权限错误
     */
    PERMISSION_NO_ACCESS(30000, "无访问权限"),
    PERMISSION_USER_NOT_LOGGED_IN(30001, "用户未登录"),
    PERMISSION_TOKEN_EXPIRED(30003, "token无效"),
    PERMISSION_TIMESPAN_EXPIRED(30007, "timespan过期"),
    PERMISSION_APP_EXPIRED(30009, "app无效"),
    PERMISSION_CODE_EXPIRED(30011, "vcode无效"),
    PERMISSION_IP_INVALID(30012, "IP无效"),

    // 文档查询无权限
    PERMISSION_NO_ACCESS_FILE_FOR_CUSTOM(31001, "无权访问该文件"),
    PERMISSION_NO_ACCESS_FILE_FOR_NO_PRIVILEGE(31002, "无权访问该文件"),
    PERMISSION_NO_ACCESS_FILE_FOR_LIST_CONFIG(31003, "无权访问该文件"),
    PERMISSION_NO_ACCESS_FILE_FOR_NO_GUFILE(31004, "无权访问该文件"),
    MJ_LEVEL_NOT_ENOUGH(31005,"低涉密等级人员无法查看高密级文件！"),

    /**
     * 数据错误: 4xxxx
     */
    DATA_ERROR(40000, "数据错误"),
    /**
     * The message holds a {0} placeholder that nothing here fills in: toString returns it raw, for
     * example "{0}数据未找到(40001)", so a caller has to substitute the subject before showing it.
     */
    DATA_NOT_FOUND(40001, "{0}数据未找到"),
    DATA_ALREADY_EXISTED(40002, "数据已存在"),
    DATA_FORMAT_ERROR(40003, "数据格式错误"),
    DATA_EMPTY(40004, "数据为空"),
    DATA_IN_AUDIT(40005, "数据正在审核中"),
    FILECODE_NEED_CONFIRM(40006, "文号重复，需要确认"),
    DATA_TABLE_NAME_ERROR(40007,"表名不一致"),
    /**
     * 用户错误
     */
    DATA_USER_NOT_EXIST(40101, "用户不存在"),
    DATA_USER_ROLE_NOT_EXIST(40102, "用户没有该角色"),
    DATA_USER_POST_NOT_EXIST(40103, "用户没有该岗位"),
    DATA_USER_PRIVILEGE_NOT_EXIST(40104, "用户没有该权限"),

    /**
     * 元数据错误
     */
    DATA_METADATA_NOT_EXIST(40201, "元数据不存在"),
    DATA_METADATA_ERROR(40202, "元数据错误"),

    /**
     * 部门错误
     */
    DATA_ORG_NOT_EXIST(40301, "部门不存在"),

    /**
     * 角色错误
     */
    DATA_ROLE_NOT_EXIST(40401, "角色不存在"),

    /**
     * 权限错误
     */
    DATA_PRIVILEGE_NOT_EXIST(40501, "权限不存在"),
    /**
     * Uses 40501, the same code as DATA_PRIVILEGE_NOT_EXIST and DATA_GROUP_NOT_EXIST, so a code
     * value alone cannot tell these three apart.
     */
    DATA_POST_NOT_EXIST(40501, "岗位不存在"),
    DATA_GROUP_NOT_EXIST(40501,"群组不存在"),

    /**
     * 应用错误
     */
    DATA_APP_NOT_EXIST(41001, "应用信息不存在"),

    /**
     * 接口错误：50000
     */
    INTERFACE_ERROR(50000, "接口访问失败"),
    INTERFACE_INNER_INVOKE_ERROR(50001, "内部系统接口调用异常"),
    INTERFACE_OUTTER_INVOKE_ERROR(50002, "外部系统接口调用异常"),
    INTERFACE_FORBID_VISIT(50003, "该接口禁止访问"),
    INTERFACE_ADDRESS_INVALID(50004, "接口地址无效"),
    INTERFACE_REQUEST_TIMEOUT(50005, "接口请求超时"),
    INTERFACE_EXCEED_LOAD(50006, "接口负载过高"),

    /**
     * 服务错误：60000
     */
    SERVER_ERROR(60000, "服务错误"),

    /**
     * 数据库相关
     */
    SERVER_DB_CONNECTION_FAILURE(60001, "数据库链接失败"),
    SERVER_DB_CONNECTION_TIMEOUT(60002, "数据库链接超时"),
    SERVER_DB_EXECUTE_FAILURE(60003, "数据库执行失败"),
    /**
     * REDIS相关
     */
    SERVER_REDIS_CONNECTION_FAILURE(61001, "REDIS链接失败"),
    SERVER_REDIS_CONNECTION_TIMEOUT(61002, "REDIS链接超时"),
    SERVER_REDIS_EXECUTE_FAILURE(61003, "REDIS执行失败"),
    SERVER_REDIS_QUERY_FAILURE(61004, "REDIS查询失败"),
    SERVER_REDIS_SAVE_FAILURE(61005, "REDIS保存失败"),
    /**
     * MQ相关
     */
    SERVER_MQ_CONNECTION_FAILURE(62001, "MQ链接失败"),
    SERVER_MQ_CONNECTION_TIMEOUT(62002, "MQ链接超时"),
    SERVER_MQ_MESSAGE_SEND_FAILURE(62003, "MQ消息发送失败"),
    /**
     * 文件存储相关
     */
    SERVER_FILE_STORGE_CONFIG_NOT_FOUND(63001, "文件存储配置信息未找到"),
    SERVER_FILE_STROGE_CONFIG_FORMAT_ERROR(63002, "文件存储配置信息个数错误"),
    /**
     * 流程引擎相关
     */
    SERVER_FLOW_CONNECTION_FAILURE(64001, "流程引擎链接失败"),
    SERVER_FLOW_NOT_IN_FLOW(64002,"文件未在流转中"),
    SERVER_FLOW_HAS_DONE(64003,"该文件已办结"),
    SERVER_FLOW_NOT_EXIST(64004, "未找到默认流程"),
    /**
     * Also carries an unfilled {0} placeholder after the colon, which toString passes through
     * unchanged.
     */
    SERVER_FLOW_NODE_NOT_EXIST(64005, "未找到流程节点，请检查流程是否配置节点信息：{0}"),
    SERVER_FLOW_IN_FLOW(64006, "文件已经在流转"),
    /**
     * 安全校验错误：7x万
     */
    SECURITY_STEAL_LINKS(70000, "非法链接"),
    SECURITY_XSS(70001, "XSS校验失败"),
    SECURITY_PRIVILEGE_EXCEED(70002, "无权限访问"),
    SECURITY_WHITE_LIST(70003, "禁用访问"),

    /**
     * 第三方接口相关：80000 wpsapi相关
     */
    WPS_API_NO_AUTH(80000, "暂未授权"),
    WPS_API_AUTH_ERROR(80001, "授权失败"),
    WPS_API_GROUP_NOT_DEFINE(80002, "未创建团队，请在云文档创建团队，并将团队id维护到用户信息中"),
    WPS_API_FILE_LIST_ERROR(80003, "获取文件列表失败"),
    /**
     * Shares 80003 with WPS_API_FILE_LIST_ERROR, so code 80003 alone names two different failures.
     */
    WPS_API_FILE_ERROR(80003, "获取文件失败"),
    WPS_API_CONFIG_ERROR(80004, "云文档配置异常"),

    /**
     * 网关调用BUG,90000
     */
    GW_INTERFACE_NOT_FOUND(90000, "目标接口未找到"),
    GW_INTERFACE_NOT_PERMITTED(90001, "该应用未授权此接口"),
    GW_INTERFACE_METHOD_NOT_MATCH(90002, "请求方式与目标接口不一致"),
    GW_OBJECT_INTERFACE_RETURN_NULL(90003, "目标接口返回NULL"),
    GW_PARSE_REQUEST_ERROR(90004, "解析请求出现异常"),
    GW_APPLICATION_NOT_FOUND(90005, "目标应用未找到"),
    GW_PARAMETER_MISSING(90006, "请求参数缺失"),
    GATEWAY_RATE_LIMIT(90007, "微服务接口访问超过阀值，请稍后再试"),
    /**
     * The semicolon closes the constant list; new constants go above it, and each must supply both
     * constructor arguments.
     */
    ;

    /**
     * Final and set only by the constructor, so each constant's code and message stay fixed for
     * the life of the program.
     */
    private final int code;

    private final String message;

    ErrorStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the raw numeric code; because codes repeat, as with 40501 and 80003, it is not a
     * unique key for a constant.
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Formats as the message followed by the code in parentheses with no space, so SUCCESS prints
     * as "操作成功(0)" and ERROR as "通用错误(10000)".
     */
    @Override
    public String toString() {
        return this.message + "(" + this.code + ")";
    }
}
