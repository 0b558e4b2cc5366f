/*
 * Builds SQL text fragments and parameter lists for the xsf Sql wrapper. String helpers append or
 * normalise where clauses, turn comma-separated ids into quoted lists or ? placeholders with
 * matching Parameter entries, and build range and like conditions. The buildUnitSql overloads that
 * take a Sql funnel into the four-argument version. That version appends a CREATE_UNITID filter
 * bound as a parameter, with the unit taken from the caller, the run environment, the context unit
 * or the tenant, unless a thread-scoped flag says to skip it. Other helpers embed values directly
 * as quoted literals with single quotes doubled.
 */
package cn.dalvaro.dreamweb.persistence.util;

import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.data.constant.DataConstant;
import cn.dalvaro.p1000.module.data.context.DataOperatorContext;
import cn.dalvaro.p1000.util.SuperKit;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import xsf.data.Parameter;
import xsf.data.ParameterCollection;
import xsf.data.Sql;
import xsf.util.StringHelper;

/**
 * SqlUtil
 * sql util
 */
public class SqlUtil {
	/**
	 * 直接append语句
	 *
	 * @param sql
	 * @param condition 必须是语句形式（and|or开头），不能是where开头，会抛异常!
	 * @return
	 */
	public static String appendWhereCondition(String sql, String condition) {
		// An empty or null condition returns sql unchanged, even when sql is null.
		if (!StringUtil.hasLength(condition))
			return sql;
		condition = condition.trim();
		if (condition.toLowerCase().startsWith("where"))
			throw new RuntimeException("SQL条件不能不能包含where关键字:" + condition);
		if (null == sql)
			sql = "";
		sql = sql.trim();
		condition = condition.trim();
		// Conditions not opening with "and " or "or " get an and joiner; sql "select * from t
		// where 1=1" with condition "a=1" gives "select * from t where 1=1 and  a=1". The check
		// needs the trailing space, so "and(" is joined with an extra and.
		if (!condition.toLowerCase().startsWith("and ") && !condition.toLowerCase().startsWith("or "))
			sql += " and ";
		sql += " " + condition;
		return sql;

	}

	/**
	 * 整理SQL语句。<br>
	 * 将连续的whitespace保留一个空格
	 *
	 * @param sql
	 * @return
	 */
	public static String formatSql(String sql) {
		sql = sql.trim();
		// Whitespace is collapsed first so the where 1=1 patterns below match exactly; "select *
		// from t where 1=1 and a=1" becomes "select * from t where a=1".
		sql = sql.replaceAll("\\s+", " ");
		if (sql.endsWith(" where 1=1"))
			sql = sql.replace(" where 1=1", "");
		sql = sql.replace(" where 1=1 and ", " where ");
		sql = sql.replace(" where 1=1 order ", " order ");
		return sql;
	}

	public static String buildWhere(String sql, String condition) {
		if (null == condition)
			condition = "";
		if (null == sql)
			sql = "";
		sql = sql.trim();// 去掉空格
		condition = condition.trim();// 去掉空格
		// Adds a where 1=1 placeholder unless one side already supplies where, so conditions
		// starting with and can follow; buildWhere("select * from t", "and a=1") gives "select *
		// from t where 1=1  and a=1", which formatSql then tidies.
		if (!sql.toLowerCase().endsWith("where") && !condition.toLowerCase().startsWith("where"))
			sql += " where 1=1 ";
		sql = sql + " " + condition;
		return sql;
	}

	public static String buildWhere(String condition) {
		return buildWhere("", condition);
	}

	public static String notNewLine(String str) {
		str = str.replaceAll("\t|\r|\n", " ");
		// A single pass replaces each pair of spaces with one, so a run of four spaces ends as
		// two.
		str = str.replaceAll("  ", " ");
		return str;
	}

	public static String dealCondition(List<String> idList) {
		String idStr = StringUtil.join(idList, ",");
		return dealCondition(idStr);
	}

	public static String dealCondition(String[] ids) {
		String idStr = StringUtil.join(ids, ",");
		return dealCondition(idStr);
	}

	/**
	 * Trims one leading and one trailing comma, doubles single quotes, then quotes each item:
	 * ",a,b," becomes "'a','b'", and an empty string becomes "''".
	 */
	public static String dealCondition(String ids) {
		if (ids.startsWith(",")) {
			ids = ids.substring(1);
		}
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		ids = escapeQuote(ids);
		if (ids.contains(",")) {
			ids = ids.replace(",", "','");
		}
		ids = "'" + ids + "'";
		return ids;
	}

	/**
	 * 处理sql的条件
	 *
	 * @param columnName
	 * @param ids
	 * @param parameters
	 * @return
	 */
	public static String dealCondition(String columnName, String ids, ParameterCollection parameters) {
		return dealCondition(columnName, ids, parameters, Types.VARCHAR);
	}

	/**
	 * 处理sql的条件
	 *
	 * @param columnName
	 * @param ids
	 * @param parameters
	 * @param dataType
	 * @return
	 */
	public static String dealCondition(String columnName, String ids, ParameterCollection parameters, Integer dataType) {
		// Emits one ? per comma-separated item and adds a Parameter for each, all named
		// columnName, in the same order: "a,b,c" gives "?,?,?" and three parameters; an empty or
		// null ids string gives "" and adds nothing.
		StringBuilder temp = new StringBuilder();
		if (StringUtil.hasLength(ids)) {
			boolean first = true;
			String[] arr = ids.split(",");
			for (String str : arr) {
				if (!first) {
					temp.append(",");
				}
				temp.append("?");
				parameters.add(new Parameter(columnName, str, dataType));
				first = false;
			}
		}
		return temp.toString();
	}

	private static String escapeQuote(String str) {
		return str == null ? null : str.replace("'", "''");
	}

	/**
	 * 生成like匹配值 '%str%'
	 *
	 * @param str
	 */
	public static String like(String str) {
		// Doubles single quotes and wraps the text in %: it's becomes '%it''s%'.
		str = str.replace("'", "''");// '-->''
		return new StringBuilder().append("'%").append(str).append("%").append("'").toString();
	}

	public static String splitStep(String STEP, boolean includeSelf) {
		List<String> stepList = getSteps(STEP, includeSelf);
		String concatStep = StringHelper.join(",", stepList);
		return dealCondition(concatStep);
	}

	public static List<String> getSteps(String STEP, boolean includeSelf) {
		List<String> stepList = new ArrayList<String>();
		// Splits a code built from four-character levels into its prefixes, longest first:
		// "000100020003" with includeSelf gives 000100020003, 00010002, 0001, and without it the
		// first is skipped; a code shorter than four characters gives an empty list.
		int i = includeSelf ? STEP.length() : STEP.length() - 4;
		while (STEP.length() >= 4 && i > 0) {
			String str = STEP.substring(0, i);
			stepList.add(str);
			i -= 4;
		}
		return stepList;
	}

	/**
	 * buildUnitSql 拼接单位条件sql
	 *
	 * @param tableName
	 * @param sql
	 * @return Sql
	 */
	public static Sql buildUnitSql(String tableName, Sql sql) {
		return buildUnitSql(tableName, sql, "");
	}

	/**
	 * buildUnitSql 拼接单位条件sql
	 *
	 * @param tableName
	 * @param sql
	 * @param tableNick 表别名 例如 p.PROJECT_STATUS = '1' 中的p，就是表别名
	 * @return Sql
	 */
	public static Sql buildUnitSql(String tableName, Sql sql, String tableNick) {
		// Tables in NOT_CREATE_UNIT_TABLE_LIST get no unit filter.
		if (DataConstant.NOT_CREATE_UNIT_TABLE_LIST.contains(tableName)) {
			return sql;
		}
		return buildUnitSql(sql, tableNick);
	}

	/**
	 * buildUnitSql 拼接单位条件sql
	 *
	 * @param tableName
	 * @param sql
	 * @param tableNick 表别名 例如 p.PROJECT_STATUS = '1' 中的p，就是表别名
	 * @param unitId    单位ID
	 * @return Sql
	 */
	public static Sql buildUnitSql(String tableName, Sql sql, String tableNick, String unitId) {
		if (DataConstant.NOT_CREATE_UNIT_TABLE_LIST.contains(tableName)) {
			return sql;
		}
		return buildUnitSql(sql, tableNick, unitId);
	}

	/**
	 * buildUnitSql 拼接单位条件sql
	 *
	 * @param sql
	 * @return Sql
	 */
	public static Sql buildUnitSql(Sql sql) {
		return buildUnitSql(sql, "");
	}

	/**
	 * buildUnitSql 拼接单位条件sql
	 *
	 * @param sql
	 * @param tableNick 表别名 例如 p.PROJECT_STATUS = '1' 中的p，就是表别名
	 * @return Sql
	 */
	public static Sql buildUnitSql(Sql sql, String tableNick) {
		return buildUnitSql(sql, tableNick, "", "");
	}

	/**
	 * buildUnitSql 拼接单位条件sql
	 *
	 * @param sql
	 * @param tableNick 表别名 例如 p.PROJECT_STATUS = '1' 中的p，就是表别名
	 * @param unitId    单位ID
	 * @return Sql
	 */
	public static Sql buildUnitSql(Sql sql, String tableNick, String unitId) {
		return buildUnitSql(sql, tableNick, "", unitId);
	}

	/**
	 * buildUnitSql 拼接单位条件sql
	 *
	 * @param sql
	 * @param tableNick 表别名 例如 p.PROJECT_STATUS = '1' 中的p，就是表别名
	 * @param orderBy   结尾部分，order by xxx
	 * @param unitId    单位ID
	 * @return Sql
	 */
	public static Sql buildUnitSql(Sql sql, String tableNick, String orderBy, String unitId) {
		// Edits the passed Sql in place and returns the same object.
		String sqlStr = sql.getCommandText();
		boolean ignoreUnitQuery = DataOperatorContext.getBooleanStoreValue(DataConstant.IGNORE_UNIT_QUERY);// 线程变量，为true时不拼接单位条件
		// The unit filter is added only in the command-run environment or when the logic system is
		// divided, and never while the thread flag is set.
		if (!ignoreUnitQuery && (DataConstant.RUN_ENV_CMD || SuperKit.isLogicSystemDivide())) {
			try {
				// Without a caller unit id, the command-run environment supplies a fixed id;
				// otherwise the context unit key is used, then the tenant unit id.
				if (!StringUtil.hasLength(unitId)) {
					if (DataConstant.RUN_ENV_CMD) {
						unitId = "180505162656YILYYOzw1FnE5OzzNxm";
					} else {
						unitId = StringUtil.getContextUnitKey();
						// 上下文为空时取当前租户单位id
						if (StringUtil.isEmpty(unitId)) {
							unitId = SuperKit.getTenantUnitId();
						}
					}
				}
				if (StringUtil.hasLength(unitId)) {
					tableNick = StringUtil.hasLength(tableNick) ? (tableNick + ".") : "";
					// Any " WHERE " past the first character, including one inside a subquery,
					// makes the filter join with and; the filter goes at the very end, so ordering
					// must come through orderBy, not the incoming text.
					if (sqlStr.toUpperCase().indexOf(" WHERE ") >= 1) {
						sqlStr = sqlStr + " and ";
					} else {
						sqlStr = sqlStr + " where ";
					}
					sqlStr = sqlStr + "( " + tableNick + "CREATE_UNITID = ? ";
					if (unitId.equals("180505162656YILYYOzw1FnE5OzzNxm")) {
					}
					sqlStr = sqlStr + " ) ";
					// The unit id is bound as the parameter for the single ? added above, after
					// any parameters the query already holds.
					sql.getParameters().add(new Parameter("CREATE_UNITID", unitId, Types.VARCHAR));
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}

		// Order by is appended whether or not a unit filter was added.
		if (StringUtil.hasLength(orderBy)) {
			sqlStr += " order by " + orderBy;
		}
		sql.setCommandText(sqlStr);
		return sql;
	}

	/**
	 * Builds an and-clause with unit ids inlined as quoted literals: units A and B give
	 * CREATE_UNITID = 'A' or CREATE_UNITID = 'B', and when the two match ignoring case only the
	 * current one appears; currentUnitId must be non-null for that comparison.
	 */
	public static String buildUnitSql(String tableNick, String currentUnitId, String codeUnitId) {
		StringBuffer sql = new StringBuffer(20);
		tableNick = StringUtil.hasLength(tableNick) ? (tableNick + ".") : "";
		sql.append(" and ( ");
		boolean exist = false;
		if (StringUtil.hasLength(currentUnitId)) {
			sql.append(" ").append(tableNick).append("CREATE_UNITID = '").append(escapeQuote(currentUnitId)).append("' ");
			exist = true;
		}
		if (!currentUnitId.equalsIgnoreCase(codeUnitId)) {
			if (exist) {
				sql.append(" or ");
			}
			sql.append(tableNick).append("CREATE_UNITID = '").append(escapeQuote(codeUnitId)).append("' ");
		}
		sql.append("  ) ");
		return sql.toString();
	}

	/**
	 * 按--拆分取值范围，生成 >= ? 与 <= ? 条件
	 *
	 * @param condition
	 * @param fieldName
	 * @param fieldValue
	 * @param dataType
	 * @return
	 */
	public static List<Parameter> dealConditionRange(StringBuilder condition, String fieldName, String fieldValue, int dataType) {
		return dealConditionRange(condition, fieldName, fieldValue, dataType, "obj");
	}

	/**
	 * 按--拆分取值范围，生成 >= ? 与 <= ? 条件
	 *
	 * @param condition
	 * @param fieldName
	 * @param fieldValue
	 * @param dataType
	 * @param objName
	 * @return
	 */
	public static List<Parameter> dealConditionRange(StringBuilder condition, String fieldName, String fieldValue, int dataType, String objName) {
		// An empty value returns null rather than an empty list and appends nothing.
		if (StringUtil.isEmpty(fieldValue)) {
			return null;
		}
		List<Parameter> parameterList = new ArrayList<Parameter>();
		condition.append(" ");
		// Splits on "--": "10--20" gives obj.f >= ? and obj.f <= ? with parameters 10 and 20,
		// while "10--" gives only the lower bound because split drops the trailing empty part;
		// with only an upper bound, "--20", the text begins with " and ".
		String[] arr = fieldValue.split("--");
		if (StringUtil.isNotEmpty(arr[0])) {
			if (StringUtil.isNotEmpty(objName)) {
				condition.append(objName).append(".");
			}
			condition.append(fieldName).append(" >= ? ");
			parameterList.add(new Parameter(fieldName, arr[0], dataType));
		}
		if (arr.length > 1 && StringUtil.isNotEmpty(arr[1])) {
			condition.append(" and ");
			if (StringUtil.isNotEmpty(objName)) {
				condition.append(objName).append(".");
			}
			condition.append(fieldName).append(" <= ? ");
			parameterList.add(new Parameter(fieldName, arr[1], dataType));
		}
		return parameterList;
	}

	public static String buildCodePublicRangeSql(String tableNick) {
		StringBuffer sql = new StringBuffer(20);
		tableNick = StringUtil.hasLength(tableNick) ? (tableNick + ".") : "";
		sql.append(" AND ( ");
		// Keeps rows whose PUBLIC_RANGE is 1, or is 2 and whose comma-separated AUTHORIZED_UNIT
		// holds the session user's current unit or department id; wrapping the list in commas
		// makes LIKE match whole items, e.g. ",u1,u2," against "%,u2,%". A session user is
		// required.
		sql.append(" " + tableNick + "PUBLIC_RANGE = 1  OR (  " + tableNick + "PUBLIC_RANGE = 2  AND ( ( CONCAT(CONCAT(',', " + tableNick + "AUTHORIZED_UNIT), ',') LIKE CONCAT('%,',CONCAT('" + escapeQuote(SuperKit.getSessionUser().getCurrentUnitId()) + "',',%')) )   or ( CONCAT(CONCAT(',', " + tableNick + "AUTHORIZED_UNIT), ',') LIKE CONCAT('%,',CONCAT('" + escapeQuote(SuperKit.getSessionUser().getCurrentDepartId()) + "',',%')) ) )  )");
		sql.append("  ) ");
		return sql.toString();
	}
}
