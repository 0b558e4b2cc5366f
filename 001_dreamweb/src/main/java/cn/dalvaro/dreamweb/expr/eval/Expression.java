package cn.dalvaro.dreamweb.expr.eval;

/**
 * 表达式抽象类
 *
 */
public abstract class Expression {

    // return simplified expression or simply itself

    /**
     * 简化表达式
     * @return
     * 		this
     */
    public Expression simplify() {
        return this;
    }

    /**
     *  评估
     * @return 返回评估对象
     */
    public abstract Object evaluate();

    public boolean isConstant() {
        return false;
    }

}
