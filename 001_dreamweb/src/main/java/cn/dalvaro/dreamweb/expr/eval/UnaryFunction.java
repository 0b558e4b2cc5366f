package cn.dalvaro.dreamweb.expr.eval;

import java.util.List;

/**
 * 一元函数
 *
 */
public abstract class UnaryFunction implements Function {

	/**
	 * 函数参数个数
	 */
	public int getNumberOfArguments() {
		return 1;
	}

	/**
	 * 函数评估
	 * @param arguments
	 * 			参数
	 * @return
	 * 		函数评估对象
	 */
	public Object eval(List<Expression> arguments) {
		Object arg = arguments.get(0).evaluate();
		return eval(arg);
	}

	/**
	 * 函数评估
	 * @param arg
	 * 			参数
	 * @return
	 * 		函数评估对象
	 */
	protected abstract Object eval(Object arg);

	public boolean isNaturalFunction() {
		return true;
	}

}
