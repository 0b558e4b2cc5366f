package cn.dalvaro.dreamweb.expr.eval;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 函数接口
 *
 */
public interface Function {

	/**
	 * 获取参数数量
	 * @return
	 * 		参数数量
	 */
	public int getNumberOfArguments();

	/**
	 * 评估
	 * @param arguments
	 * @return
	 */
	public Object eval(List<Expression> arguments);

	/**
	 * 自然函数
	 * @return
	 */
	public boolean isNaturalFunction();

	/**
	 * 设置上下文
	 * @param scope
	 * 		单元
	 */
	public void setContext(Scope scope);

	/**
	 * 设置条件
	 * @param condition
	 * 		条件
	 */
	public void setCondition(JSONObject condition);

}
