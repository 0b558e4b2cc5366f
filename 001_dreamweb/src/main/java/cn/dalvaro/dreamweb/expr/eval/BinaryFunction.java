/*
 * Adapts a two-argument function to the list-based Function interface.
 */
package cn.dalvaro.dreamweb.expr.eval;

import java.util.List;

/**
 * 二元函数
 *
 */
public abstract class BinaryFunction implements Function {

    public int getNumberOfArguments() {
        return 2;
    }

    /**
     * Evaluates the first expression before the second, then passes both values on. A list with
     * fewer than two elements throws IndexOutOfBoundsException.
     */
    public Object eval(List<Expression> arguments) {
        Object first = arguments.get(0).evaluate();
        Object second = arguments.get(1).evaluate();
        return eval(first, second);
    }

    protected abstract Object eval(Object first, Object second);

    public boolean isNaturalFunction() {
        return true;
    }
}
