/*
 * Evaluates JavaScript expressions with one ScriptEngine shared by all calls, mainly to decide
 * whether a button is shown. A condition is first rewritten by StringUtil.parseMetadata, using
 * either a business entity, sub-row and dictionary or a JSON row's inner map, and is then
 * evaluated; an empty condition means shown.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;

import com.alibaba.fastjson.JSONObject;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.IContextDictionary;

public class JSUtil {

    private static Logger logger = LoggerFactory.getLogger(JSUtil.class);

    private static ScriptEngineManager manager = new ScriptEngineManager();
    /**
     * The engine is looked up once by the name javascript when the class loads, and every method
     * reuses it.
     */
    private static ScriptEngine engine = manager.getEngineByName("javascript");

    public static Object calculate(String expression) {
        try {
            // Returns whatever the engine produces; a script error is logged and turned into null.
            return engine.eval(expression);
        } catch (ScriptException ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * 按钮根据条件是否显示
     * 
     * @param expression：按钮显示条件,若为空或null，按钮显示
     * @param entity：业务数据实体
     * @param dictionary：字典
     * @return true/false
     */
    public static boolean condition(String expression, BusinessDataEntity entity, IContextDictionary dictionary) {
        return condition(expression, entity, null, dictionary);
    }

    /**
     * 按钮根据条件是否显示.
     * 
     * @param expression：按钮显示条件,若为空或null，按钮显示
     * @param entity：业务数据实体
     * @param subRow：业务数据实体子节点
     * @param dictionary：字典
     * @return true/false
     */
    public static boolean condition(String expression, BusinessDataEntity entity, SubRowMetaDataEntity subRow,
            IContextDictionary dictionary) {
        boolean result = true;
        // An empty or null expression skips evaluation and returns true.
        if (StringUtil.isNotEmpty(expression)) {
            String expr = StringUtil.parseMetadata(expression, entity, subRow, dictionary);
            result = expr(expr, expression);
        }
        return result;
    }

    private static boolean expr(String expr, String expression) {
        boolean result = true;
        try {
            Object obj = engine.eval(expr);
            // Only a Boolean result decides. Any other result, including null or a number, leaves
            // the result true.
            if (obj != null && obj instanceof Boolean) {
                result = ((Boolean) obj).booleanValue();
            }
        } catch (ScriptException e) {
            result = false;// 表达式执行出错，非法表达式，当前按钮不显示
            logger.error("按钮显示条件：" + expression + "，转换后为：" + expr + "，执行失败：" + e.getMessage());
        }
        return result;
    }

    public static boolean condition(String expression, JSONObject rowData) {
        boolean result = true;
        if (StringUtil.isNotEmpty(expression)) {
            // rowData must be non-null whenever expression is non-empty, because getInnerMap is
            // called on it. Only the row's map is passed, with no entity or sub-row.
            String expr = StringUtil.parseMetadata(expression, null, null, rowData.getInnerMap());
            result = expr(expr, expression);
        }
        return result;
    }

}
