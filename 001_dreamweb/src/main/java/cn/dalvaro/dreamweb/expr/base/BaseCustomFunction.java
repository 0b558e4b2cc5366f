package cn.dalvaro.dreamweb.expr.base;

import cn.dalvaro.dreamweb.expr.eval.Function;

import java.util.Map;

/**
 * 自定义函数接口
 */
public interface BaseCustomFunction {

    /**
     * 获取自定义函数表
     */
    public Map<String,Function> getCustomFunctions();


}
