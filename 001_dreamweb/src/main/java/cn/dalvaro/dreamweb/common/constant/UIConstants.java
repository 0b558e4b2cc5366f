package cn.dalvaro.dreamweb.common.constant;

/**
 * UI库的一些常量
 * 多套UI库适配时使用
 */

public class UIConstants {
    /**
     * 使用Framework7的方法实现
     */
    public static final String UI_FRAMEWORK7 = "framework7";
    /**
     * 使用layui的方法实现
     */
    public static final String UI_LAYUI = "layui";

}
