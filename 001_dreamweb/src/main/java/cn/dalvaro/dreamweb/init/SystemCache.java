/*
 * Process-wide caches of JSON templates and department lists, keyed by string and held in static
 * HashMaps that any code may read and fill; clear empties all seven at once.
 */
package cn.dalvaro.dreamweb.init;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SystemCache {
	/**
	 * 意见编辑模板缓存
	 */
	public static Map<String,JSONObject> OPINION_TEMPLATE = new HashMap<>();
	
	/**部门基本信息列表*/
	public static Map<String, JSONArray> DEPT_INFO = new HashMap<>();
	
	/**
	 * 关联文件打开模板缓存
	 */
	public static Map<String,JSONObject> FILE_RELATION_TEMPLATE = new HashMap<>();
	
	/**浏览分享文件模板缓存*/
	public static Map<String,JSONObject> SHARE_VIEW_TEMPLATE = new HashMap<>();
	
	/**阅读分享文件模板缓存*/
	public static Map<String,JSONObject> SHARE_READ_TEMPLATE = new HashMap<>();
	
	/**浏览分享意见模板缓存*/
	public static Map<String,JSONObject> EX_SEND_OPINION_TEMPLATE = new HashMap<>();
	
	/**阅读分享意见模板缓存*/
	public static Map<String,JSONObject> SHARE_OPINION_TEMPLATE = new HashMap<>();
	
	/**
	 * 清理缓存
	 */
	public static void clear() {
		// Each map is cleared in place rather than replaced, so other code holding a reference to
		// one of these maps sees it empty.
		OPINION_TEMPLATE.clear();
		DEPT_INFO.clear();
		FILE_RELATION_TEMPLATE.clear();
		SHARE_VIEW_TEMPLATE.clear();
		SHARE_READ_TEMPLATE.clear();
		EX_SEND_OPINION_TEMPLATE.clear();
		SHARE_OPINION_TEMPLATE.clear();
	}
}
