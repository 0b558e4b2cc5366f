package cn.dalvaro.dreamweb.control.constant;

/**
 * 控件类型（简单还是复合）
 *
 **/


public enum ControlType {
    /**
     * 未定义
     */
    UNDEFINED,
    /**
     * 无 e.g. Paragragh
     */
    NONE,
    /**
     * 简单 e.g. input
     */
    SIMPLE,
    /**
     * 复合 e.g. datepicker
     */
    COMPOSITE
}
