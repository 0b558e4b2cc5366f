/*
 * Empty serializable base for system-table beans, adding no fields of its own.
 */
package cn.dalvaro.dreamweb.bean;

import java.io.Serializable;

/**
 * 系统表实体的基类（不带创建者、更新者审计字段）
 */
public class SystemCommonBean implements Serializable {

    private static final long serialVersionUID = -2837502694729341036L;

    public SystemCommonBean() {
    }
}
