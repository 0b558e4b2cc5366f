package cn.dalvaro.dreamweb.expr;

import cn.dalvaro.dreamweb.expr.constant.ExprConstants;
import cn.dalvaro.dreamweb.expr.eval.Expression;
import cn.dalvaro.dreamweb.expr.eval.Scope;
import cn.dalvaro.dreamweb.expr.eval.Variable;
import cn.dalvaro.dreamweb.util.StringUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import xsf.IContextDictionary;
import xsf.Value;
import xsf.data.DBManager;
import xsf.data.ParameterCollection;
import xsf.data.Sql;
import xsf.util.StringHelper;

/**
 * 表达式工具类
 *
 */
public class ExprUtils
{

	/**
	 * 根据标识获取范围内变量
	 * @param scope
	 * 			单元
	 * @param key
	 * 			变量名
	 * @return
	 * 		参数对应的数据对象
	 */
	public static Object getScopeValue(Scope scope,String key){
		Variable variable = scope.getVariable(key);
		Object data = null;
		if (variable != null){
			data = variable.getValue();
		}
		return data;
	}

	/**
	 * 根据标识获取范围内变量
	 * @param scope
	 * 			单元
	 * @param key
	 * 			变量名
	 * @return
	 * 		参数对应的字符串
	 */
	public static String getScopeStringValue(Scope scope,String key){
		Object data = getScopeValue(scope, key);
		if (data != null){
			return data.toString();
		}else{
			return "";
		}
	}

	/**
	 * 获取请求参数值
	 * @param scope
	 * 			单元
	 * @param key
	 * 			key值
	 * @param expression
	 * 			表达式
	 * @return
	 * 		参数字符串值
	 */
	public static String getRequestValue(Scope scope,String key, Expression expression){
		String data = "";
		Object requestObj = getScopeValue(scope,key);
		if (requestObj != null && requestObj instanceof HttpServletRequest){
			HttpServletRequest request = (HttpServletRequest) requestObj;
			data = request.getParameter(expression.toString());
		}
		return data;
	}

	/**
	 * 获取Session中的属性
	 * @param scope
	 * 			单元
	 * @param key
	 * 			key值
	 * @param expression
	 * 			表达式
	 * @return
	 * 		Session中的属性
	 */
	public static Object getSessionValue(Scope scope,String key, Expression expression){
		return getSessionValue(scope, key, expression.toString());
	}

	/**
	 * 获取Session中的属性
	 * @param scope
	 * 			单元
	 * @param key
	 * 			key值
	 * @param expression
	 * 			表达式
	 * @return
	 * 		Session中的属性
	 */
	public static Object getSessionValue(Scope scope,String key, String expression){
		Object data = "";
		Object sessionObj = getScopeValue(scope,key);
		if (sessionObj != null && sessionObj instanceof HttpSession){
			HttpSession session = (HttpSession) sessionObj;
			data = session.getAttribute(expression);
		}
		return data;
	}

	/**
	 * 获取Map中指定标识数据
	 * @param scope
	 * 			单元
	 * @param key
	 * 			key值
	 * @param expression
	 * 			表达式
	 * @return
	 * 		返回值
	 */
	public static Object getMapValue(Scope scope, Object key, Expression expression){
		return getValue(getScopeMap(scope, key.toString()), expression);
	}

	/**
	 * 获取Map数据
	 * @param scope
	 * 			单元
	 * @param key
	 * 			key值
	 * @return
	 * 		Map对象
	 */
	public static Map<String,?> getScopeMap(Scope scope, String key){
		Object data = getScopeValue(scope, key);
		if (data != null && data instanceof Map){
			return (Map<String, Object>) data;
		}
		return null;
	}

	/**
	 * 获取map的值
	 * @param map
	 * 			map
	 * @param key
	 * 			key
	 * @return
	 * 		返回值
	 */
	public static Object getValue(Map<String, ?> map, Object key){
		Object data = null;
		if (map != null){
			data = map.get(key.toString());
		}
		return data;
	}

	/**
	 * 获取词典的属性
	 * @param scope
	 * 			单元
	 * @param key
	 * 			key
	 * @param expression
	 * 			表达式
	 * @return
	 *
	 */
	public static Object getDictionaryValue(Scope scope, Object key, Expression expression){
		return getValue(getScopeDictionary(scope, key.toString()), expression);
	}

	/**
	 * 获取词典的属性
	 * @param scope
	 * 			单元
	 * @param key
	 * 			key
	 * @return
	 *
	 */
	public static IContextDictionary getScopeDictionary(Scope scope, String key){
		Object data = getScopeValue(scope, key);
		if (data != null && data instanceof IContextDictionary){
			return (IContextDictionary) data;
		}
		return null;
	}

	/**
	 * 获取词典属性的值
	 * @param dict
	 * 			词典对象
	 * @param key
	 * 			key
	 * @return
	 * 			返回值
	 */
	public static Object getValue(IContextDictionary dict, Object key){
		Object data = null;
		if (dict !=null){
			data = dict.get(key.toString());
		}
		return data;
	}

	/**
	 * 查询库中最大值
	 * @param table
	 * 			表名
	 * @param column
	 * 			列名
	 * @param where
	 * 			条件
	 * @return
	 * 			最大值
	 */
	public static Long queryMaxValueByDataBase(String table,String column,String where){
		return queryMaxValueByDataBase(table, column, where, null);
	}

	/**
	 * 查询库中最大值
	 * @param table
	 * 			表名
	 * @param column
	 * 			列名
	 * @param where
	 * 			条件
	 * @return
	 * 			最大值
	 */
	public static Long queryMaxValueByDataBase(String table,String column,String where, ParameterCollection parameters){
		StringBuilder str = new StringBuilder(10);
		str.append("select max(").append(column).append(") as COUNT from ").append(table);
		if (StringUtil.hasLength(where)){
			str.append(" where  ").append(where);
		}
		Sql sql = new Sql(str.toString());
		if (parameters != null){
			sql.addParameters(parameters);
		}
		return DBManager.getFieldLongValue(sql);
	}

	/**
	 * 查询库中步骤值
	 * @param table
	 * 			表名
	 * @param column
	 * 			列名
	 * @param pid
	 * 			父对象标识
	 * @return
	 * 			STEP值
	 */
	public static String queryStepValueByDataBase(String table,String column,String pid){
		return queryStepValueByDataBase(table, column, pid, null);
	}

	/**
	 * 查询库中步骤值
	 * @param table
	 * 			表名
	 * @param column
	 * 			列名
	 * @param pid
	 * 			父对象标识
	 * @return
	 * 			STEP值
	 */
	public static String queryStepValueByDataBase(String table,String column,String pid, ParameterCollection parameters){
		if(!StringUtil.hasLength( pid)) {
			return null;
		}
		StringBuilder str = new StringBuilder(10);
		str.append("select ").append(column).append(" from ").append(table);

		if (parameters != null && parameters.size() > 0) {

			str.append(" where id=").append(pid);

		} else if (StringUtil.isNotEmpty(pid) && pid.startsWith("'") && pid.endsWith("'")) {
			// 判断入参pid是否已经包含了引号
			// 如果有引号就按引号内的值转义后加在sql上，如果没有引号就在sql后拼接上引号

			str.append(" where id=").append(quoteLiteral(pid));
		}
		else {
			str.append(" where id ='").append(pid.replace("'", "''")).append("'");
		}

		Sql sql = new Sql(str.toString());
		if (parameters != null && parameters.size()>0){
			sql.addParameters(parameters);
		}

		String parentStep = DBManager.getFieldStringValue(sql);
		if (!StringUtil.hasLength(parentStep)) {//无父节点
			parentStep = "";
		}

		str.setLength(0);//重置缓冲区
		str.append("select max(").append(column).append(") as STEP from ").append(table).append(" where ").append(column).append(" like '").append(parentStep.replace("'", "''"));
		for (int i = 0; i < ExprConstants.STEP_LENGTH; i++) {
			str.append("_");
		}
		str.append("'");
		String maxSonStep = DBManager.getFieldStringValue(str.toString());
		Integer intPos = 1;
		if (StringUtil.hasLength(maxSonStep)) {

			String strStep = maxSonStep.substring(maxSonStep.length() - ExprConstants.STEP_LENGTH);
			intPos = Value.getInt(strStep) + 1;
		}

		return parentStep + StringHelper.padLeft(String.valueOf(intPos), ExprConstants.STEP_LENGTH, '0');
	}


	/**
	 * 查询库中步骤值
	 * @param table
	 * 			表名
	 * @param column
	 * 			列名
	 * @param pid
	 * 			父对象标识
	 * @return
	 * 			STEP值
	 */
	public static Object getStepValueByDataBaseFid(String table,String column,String pid){
		return getStepValueByDataBaseFid(table, column, pid, null);
	}

	/**
	 * 查询库中步骤值
	 * @param table
	 * 			表名
	 * @param column
	 * 			列名
	 * @param pid
	 * 			父对象标识
	 * @return
	 * 			STEP值
	 */
	public static Object getStepValueByDataBaseFid(String table,String column,String pid, ParameterCollection params){
		if(!StringUtil.hasLength(pid)) {
			return null;
		}
		StringBuilder str = new StringBuilder(10);
		String parentStep = "";
		
        str.append("SELECT MAX(").append(column).append(") AS STEP FROM ").append(table).append(" WHERE FID = ");

        if (params != null && params.size() > 0) {
			str.append(pid);
		} else if (pid.startsWith("'") && pid.endsWith("'")) {
			str.append(quoteLiteral(pid));
		} else {
			str.append(" '").append(pid.replace("'", "''")).append("'");
		}

        Sql sql = new Sql(str.toString());
        if (params != null && params.size() > 0){
			sql.addParameters(params);
		}

        String maxSonStep = DBManager.getFieldStringValue(sql);
        if (!StringUtil.hasLength(maxSonStep)) {//无子节点
            // 若无子节点再进行其他判断

            str.setLength(0);//重置缓冲区
            str.append("SELECT ").append(column).append(" FROM ").append(table).append(" WHERE ID = ");
            if (params != null && params.size() != 0) {
				str.append(pid);
			} else if (pid.startsWith("'") && pid.endsWith("'")) {
				str.append(quoteLiteral(pid));
			} else {
				str.append(" '").append(pid.replace("'", "''")).append("'");
			}

            sql = new Sql(str.toString());
            if (params != null && params.size() > 0){
				sql.addParameters(params);
			}
            parentStep = DBManager.getFieldStringValue(sql);
            if (!StringUtil.hasLength(parentStep)) {//无父节点
                parentStep = "";
                maxSonStep = ExprConstants.START_STEP;
            }
            else {
                maxSonStep = StringHelper.padLeft("0", ExprConstants.STEP_LENGTH, '0');//新增的子节点自成一派的时候
            }
        }

        String strStep = maxSonStep.substring(maxSonStep.length() - ExprConstants.STEP_LENGTH);
        Integer intPos = Value.getInt(strStep) + 1;

		return parentStep + StringHelper.padLeft(String.valueOf(intPos), ExprConstants.STEP_LENGTH, '0');
	}

	/**
	 * 将带引号或不带引号的值转为SQL字符串常量
	 * @param value
	 * 			值
	 * @return
	 * 			SQL字符串常量
	 */
	private static String quoteLiteral(String value) {
		String text = value;
		if (text.length() > 1 && text.startsWith("'") && text.endsWith("'")) {
			text = text.substring(1, text.length() - 1).replace("''", "'");
		}
		return "'" + text.replace("'", "''") + "'";
	}

	public static void main(String[] args) {
		int intPos = 99;
		System.out.println(StringHelper.padLeft(String.valueOf(intPos), ExprConstants.STEP_LENGTH, '0'));
	}
}
