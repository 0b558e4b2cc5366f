/*
 * Each constant keeps the integer stored in the user table; use getValue rather than ordinal when
 * reading or writing that column.
 */
package cn.dalvaro.dreamweb.common.constant;

/**
 * 用户类型，值按权限由低到高排列（与用户表USER_TYPE取值一致）
 */
public enum UserType {
    /** 普通用户 */
    COMMON(0),
    /** 单位管理员 */
    UNIT_ADMIN(1),
    /** 超级管理员 */
    SUPER_ADMIN(2);

    private final int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
