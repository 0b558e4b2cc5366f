/*
 * Gathers shared identifiers: runtime environment names, controller prefixes, request parameter
 * names, a root module id and a chain of filter order values spaced by a fixed gap.
 */
package cn.dalvaro.dreamweb.common.constant;

/**
 * 系统通用常量类
 */
public class SystemConstants {


    /**
     * 运行环境 web
     */
    public final static String SYSTEM_RUNTIME_WEB = "web";

    /**
     * 运行环境 mobile
     */
    public final static String SYSTEM_RUNTIME_MOBILE = "mobile";

    /**
     * ctrl为PC网页前缀
     */
    public final static String CONTROLLER_PC = "ctrl";

    /**
     * fn为移动端api前缀
     */
    public final static String CONTROLLER_MOBILE = "fn";

    /**
     * 请求客户端
     */
    public final static String REQUSET_CLIENT = "requestClient";

    /**
     * 移动端请求
     */
    public final static String REQUSET_CLIENT_MOBILE = "mobile";

    /**
     * 系统模块中最顶级节点
     */
    public final static String SYSTEM_MODULE_ROOT = "180403104718gGNV5ZiiEkhKaLNPHub";

    /**
     * 默认请求参数 子系统
     */
    public final static String SUBSYSTEM = "subsystem";

    /**
     * 默认请求参数 查询类型
     */
    public final static String QUERY_TYPE = "queryType";

    /**
     * 产品唯一标识
     */
    public final static String PRODUCT_ID = "sysProductId";


    /**
     * 程序过滤器间隔值
     * 用于区别不同过滤器之间的优先级
     */

    public final static int FILTER_ORDER_GAP = 1000;

    /**
     * Starts one gap above Integer.MIN_VALUE, giving -2147483648 + 1000 = -2147482648, so
     * subtracting up to 1000 cannot overflow.
     */
    public static final int FILTER_ORDER = Integer.MIN_VALUE + FILTER_ORDER_GAP;

    /**
     * Five gaps after FILTER_ORDER: -2147482648 + 5000 = -2147477648, leaving room for other
     * orders in between.
     */
    public static final int FILTER_ORDER_SECURITY_FILTER = FILTER_ORDER + 5 * FILTER_ORDER_GAP;

    /**
     * One gap after the security filter order: -2147477648 + 1000 = -2147476648.
     */
    public static final int FILTER_ORDER_MOBILE_SECURITY_FILTER = FILTER_ORDER_SECURITY_FILTER + FILTER_ORDER_GAP;
}
