/*
 * Base class for functions that take any number of unevaluated argument expressions and evaluate
 * them in the subclass. It stores a Scope and a JSON condition that eval can read.
 */
package cn.dalvaro.dreamweb.expr.eval;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 抽象函数
 *
 */
public abstract class AbstractFunction implements Function {

    /**
     * 范围
     */
    private Scope scope;
    /**
     * 条件
     */
    private JSONObject condition;

    public int getNumberOfArguments() {
        return -1;
    }

    public abstract Object eval(List<Expression> arguments);

    public boolean isNaturalFunction() {
        return true;
    }

    /**
     * Writes the same field as setScope, so either setter replaces what getScope returns.
     */
    public void setContext(Scope scope) {
        this.scope = scope;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    @Override
    public void setCondition(JSONObject condition) {
        this.condition = condition;
    }

    public JSONObject getCondition() {
        return condition;
    }
}
