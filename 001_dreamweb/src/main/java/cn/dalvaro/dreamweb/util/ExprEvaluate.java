/*
 * Evaluates expression strings against a Scope of named variables. Callers first bind a request,
 * session, map or context dictionary, then call evaluate, which parses the text with that scope
 * and a per-call condition JSON. A parse result that is a Constant returns the original input
 * string instead of a computed value. Any failure is printed and logged, and null is returned.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.expr.eval.Constant;
import cn.dalvaro.dreamweb.expr.eval.Expression;
import cn.dalvaro.dreamweb.expr.eval.Parser;
import cn.dalvaro.dreamweb.expr.eval.Scope;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.IContextDictionary;

public class ExprEvaluate {

    private static Logger logger = LoggerFactory.getLogger(ExprEvaluate.class);


    /**
     * 作用域
     */
    private Scope context = new Scope();

    /**
     * 放入request到context中
     *
     * @param request
     */
    public void putRequest(HttpServletRequest request) {
        // Bound under the fixed name "request"; the other put methods use "session", "map" and
        // "dict".
        this.context.create("request").setValue(request);
    }

    /**
     * 放入session到context中
     *
     * @param session
     */
    public void putSession(HttpSession session) {
        this.context.create("session").setValue(session);
    }

    /**
     * 放入Map到context中
     *
     * @param map
     */
    public void putMap(Map<String, ?> map) {
        this.context.create("map").setValue(map);
    }

    /**
     * 放入字典类到context中
     *
     * @param dictionary
     */
    public void putDictionary(IContextDictionary dictionary) {
        this.context.create("dict").setValue(dictionary);
    }

    /**
     * 获取变量
     *
     * @return
     */
    public Scope getContext() {
        return this.context;
    }

    /**
     * 解析表达式（含上下文)
     *
     * @param express
     * @param condition
     * @return
     */
    public Object evaluate(String express, JSONObject condition) {
        Object data = null;
        try {
            Expression expr = Parser.parse(express, context, condition);
            // A null parse result makes the method return null.
            if (expr == null) {
                return data;
            }
            if (!(expr instanceof Constant)) {
                data = expr.evaluate();
                return data;
            }
            // For a Constant the input text itself is returned, not expr.evaluate(), so a literal
            // comes back as the same String.
            data = express;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("解析函数异常：" + express + "参数：{}", condition);
        }


        return data;
    }

    /**
     * 解析表达式（不含上下文)
     *
     * @param express
     * @return
     */
    public Object evaluate(String express) {
        // Passes a new, empty JSONObject as the condition.
        return evaluate(express, new JSONObject());
    }
}
