/*
 * Runs a saved list query. The SQL text is read from G_LIST by list ID, and each [key] placeholder
 * becomes a bound parameter taken from the request dictionary. Rows come back paged with a total
 * count, each column copied under two keys.
 */
package cn.dalvaro.p1000.module.datagrid;

import cn.dalvaro.dreamweb.util.JSONUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

import xsf.IContextDictionary;
import xsf.data.DBManager;
import xsf.data.DataTable;
import xsf.data.Sql;

/**
 * 信息列表（G_LIST）的查询
 */
@Component
public class DataGridSupport {

	/** 查询语句中的参数占位符 [key]，取 dict 中的值 */
	private static final Pattern PARAM = Pattern.compile("\\[([^\\]]+)\\]");

	/**
	 * 执行列表 listId 的查询语句（G_LIST.QUERY_SQL），dict 的 page（从 1 起）、limit 为 -1 时取全部。
	 * 返回 {"data": 行, "count": 行数}；每行 "字段编码"（小写列名）为显示文本，"字段编码.value" 为值
	 */
	public JSONObject query(String listId, IContextDictionary dict) {
		JSONObject result = new JSONObject();
		JSONArray data = new JSONArray();
		result.put("data", data);
		result.put("count", 0);
		Sql listSql = new Sql("SELECT QUERY_SQL FROM G_LIST WHERE ID=?");
		listSql.addParameter("ID", listId);
		String queryText = DBManager.getFieldStringValue(listSql);
		// No SQL text, or blank SQL text, returns the preset empty result with count 0.
		if (queryText == null || queryText.trim().isEmpty()) {
			return result;
		}
		Sql sql = new Sql();
		StringBuffer text = new StringBuffer();
		Matcher m = PARAM.matcher(queryText);
		while (m.find()) {
			m.appendReplacement(text, "?");
			Object value = dict.get(m.group(1));
			// Each placeholder adds one parameter in text order, and a null value binds an empty
			// string: "A=[x]" with no x becomes "A=?" bound to "".
			sql.addParameter(m.group(1), value == null ? "" : value.toString());
		}
		m.appendTail(text);
		sql.setCommandText(text.toString());
		int page = dict.getInt("page");
		int limit = dict.getInt("limit");
		// Paging needs both values to be positive: page 3 with limit 20 reads 20 rows from offset
		// 40. Otherwise every row is read.
		DataTable dt = page > 0 && limit > 0 ? DBManager.getDataTable(sql, (page - 1) * limit, limit)
				: DBManager.getDataTable(sql);
		JSONArray rows = JSONUtil.dataRows2json(dt.getRows());
		for (int i = 0; i < rows.size(); i++) {
			JSONObject item = new JSONObject(true);
			for (Map.Entry<String, Object> column : rows.getJSONObject(i).entrySet()) {
				// Both keys receive the same value here.
				item.put(column.getKey(), column.getValue());
				item.put(column.getKey() + ".value", column.getValue());
			}
			data.add(item);
		}
		result.put("count", dt.getTotal());
		return result;
	}
}
