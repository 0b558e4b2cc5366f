/*
 * Evaluates one arithmetic node of the parsed tree. Both operand subtrees are evaluated first,
 * their results are turned into Double where possible, and then the operator is applied. Operands
 * may arrive as Number objects or as numeric text, so a STRING constant such as '12' counts as a
 * number.
 */
package cn.dalvaro.dreamweb.expr.eval;

import java.util.regex.Pattern;

/**
 * 二元运算：加减乘除，数值运算结果为Double
 */
public class BinaryOperation extends Expression {

    /**
     * 运算符
     */
    public enum Op {
        ADD, SUBTRACT, MULTIPLY, DIVIDE
    }

    /**
     * Accepts an optional sign, digits on either side of the point, and an exponent, so '1e5',
     * '-.5' and '3.' pass, while '1,000' does not.
     */
    private static final Pattern NUMERIC = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?");

    private final Op op;

    private final Expression left;

    private final Expression right;

    public BinaryOperation(Op op, Expression left, Expression right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public Op getOp() {
        return op;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    /**
     * 文本是否为数字
     */
    public static boolean isNumeric(String s) {
        return s != null && NUMERIC.matcher(s).matches();
    }

    /**
     * 两边求值后按数字运算；加法中有非数字一方时按文本拼接，其他运算遇非数字抛出异常
     */
    @Override
    public Object evaluate() {
        Object l = left.evaluate();
        Object r = right.evaluate();
        Double a = toNumber(l);
        Double b = toNumber(r);
        // Addition with a non-number on either side concatenates text, with null read as empty:
        // 'a' + 1 gives "a1.0", because the parsed 1 is already a Double. Two numeric strings
        // still add as numbers, so '1' + '2' gives 3.0, not "12".
        if (a == null || b == null) {
            if (op == Op.ADD) {
                return text(l) + text(r);
            }
            throw new IllegalArgumentException("非数字不能参与运算: " + this);
        }
        switch (op) {
            case ADD:
                return a + b;
            case SUBTRACT:
                return a - b;
            case MULTIPLY:
                return a * b;
            default:
                // DIVIDE is the only remaining case; Double division by zero yields Infinity or
                // NaN instead of throwing.
                return a / b;
        }
    }

    private static Double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Text is trimmed before the test, so ' 12 ' converts. Any other object is tested through
        // its toString, so a Boolean counts as non-numeric.
        if (value != null && isNumeric(value.toString().trim())) {
            return Double.valueOf(value.toString().trim());
        }
        return null;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    @Override
    public String toString() {
        // The output is always fully parenthesized, so it shows grouping, e.g. "(1 + (2 * 3))".
        String symbol = op == Op.ADD ? "+" : op == Op.SUBTRACT ? "-" : op == Op.MULTIPLY ? "*" : "/";
        return "(" + left + " " + symbol + " " + right + ")";
    }
}
