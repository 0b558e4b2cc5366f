/*
 * Leaf node of the expression tree that returns its fixed value on every evaluation and prints its
 * source text.
 */
package cn.dalvaro.dreamweb.expr.eval;

/**
 * 常量：数字（值为Double）、字符串或名称（值为文本）
 */
public class Constant extends Expression {

    /**
     * 值
     */
    private final Object value;

    /**
     * 源文本（字符串不含引号）
     */
    private final String text;

    public Constant(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public Object evaluate() {
        return value;
    }

    @Override
    public boolean isConstant() {
        // Overrides the base check to report a leaf whose value never changes.
        return true;
    }

    @Override
    public String toString() {
        return text;
    }
}
