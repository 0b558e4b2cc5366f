/*
 * Mutable holder for one value in a Scope, null until set.
 */
package cn.dalvaro.dreamweb.expr.eval;

/**
 * 作用域中的变量
 */
public class Variable {

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
