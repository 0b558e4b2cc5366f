/*
 * Lists the states a control can take, from hidden through read-only and editable to
 * maintain-and-editable.
 */
package cn.dalvaro.dreamweb.control.constant;

import java.util.Locale;

/**
 * 控件状态
 */

public enum ControlState {

    /**
     * 隐藏状态
     */
    HIDDEN,

    /**
     * 只读状态
     */
    READONLY,

    /**
     * 可编辑状态
     */
    EDITABLE,

    /**
     * 禁用状态
     */
    DISABLED,

    /**
     * 维护状态
     */
    MAINTAIN,

    /**
     * 维护并可编辑状态
     */
    MAINTAIN_AND_EDITABLE;


    @Override
    public String toString() {

        return this.name().toLowerCase(Locale.ENGLISH);
    }
}
