/*
 * Names the lowercase selectors that choose which form of a control's value to read, such as its
 * text, number or user id.
 */
package cn.dalvaro.dreamweb.control.constant;

/**
 * 获取值的路径
 */

public enum ControlValueEntry {

    /**
     * 内嵌值
     */
    VALUE("value"),

    /**
     * 文字形式
     */
    TEXT("text"),

    /**
     * 纯编号形式(主键)
     */
    CNO("cno"),

    /**
     * 数学式数字
     */
    NUM("num"),

    /**
     * 数学式数字
     */
    TNUM("tnum"),
    /**
     * 自定义
     */
    CUSTOM("custom"),

    /**
     * 结构
     */
    SCHEMA("schema"),
    /**
     * 用户号
     */
    USERID("userid"),
    /**
     * 时间
     */
    TIME("time");

    /**
     * 值选择器
     */
    private final String value;

    ControlValueEntry(String value) {
        this.value = value;
    }

    /**
     * 获取值选择器
     */
    public String value() {
        return this.value;
    }


    @Override
    public String toString() {
        // Returns the lowercase selector, not the constant name, so TIME prints as time, while
        // valueOf still needs the upper-case name TIME.
        return this.value;
    }
}
