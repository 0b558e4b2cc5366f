/*
 * Holds named Variable slots for one evaluation context; create reuses an existing slot, so a
 * value set through it is seen by later getVariable calls for the same name.
 */
package cn.dalvaro.dreamweb.expr.eval;

import java.util.HashMap;
import java.util.Map;

/**
 * 表达式作用域：按名称保存变量（request、session、map、dict等）
 */
public class Scope {

    private final Map<String, Variable> variables = new HashMap<String, Variable>();

    /**
     * 取得指定名称的变量，不存在时新建（值为null）
     */
    public Variable create(String name) {
        Variable variable = variables.get(name);
        if (variable == null) {
            variable = new Variable();
            variables.put(name, variable);
        }
        return variable;
    }

    /**
     * 取得指定名称的变量，不存在时返回null
     */
    public Variable getVariable(String name) {
        // Unlike create, this never adds a slot, so callers must handle null.
        return variables.get(name);
    }
}
