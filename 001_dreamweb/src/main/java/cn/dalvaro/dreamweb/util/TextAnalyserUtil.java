/*
 * Posts text to a word-recognition service and collects the words it reports into a JSON object
 * that maps each word to 1. Parameters are form-encoded by addParam before PostHelper.sendPost
 * sends them.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.p1000.flow.util.PostHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;

public class TextAnalyserUtil {
	
	/**
	 *  字符串识别服务
	 *  @param appUrl 服务地址
	 *  @param option 识别选项
	 *  @param content 待识别内容
	 *  @return 识别出的词，值为1
	 */
	public static JSONObject senseWordAnalyse(String appUrl,Integer option,String content) {
		// Values are URL-encoded as UTF-8; empty content omits encodedStr entirely.
		StringBuffer params = new StringBuffer();
		addParam(params, "option", String.valueOf(option));
		addParam(params, "encodedStr", content);
		JSONObject result = new JSONObject();
		try {
			String data = PostHelper.sendPost(appUrl, params.toString());
			if(StringUtil.hasLength(data)) {
				// The response is read as a JSON array. Entries without a non-empty
				// EncodedSenseWord are skipped, repeated words collapse into one key, and a
				// failure keeps whatever was collected before it.
				JSONArray array = JSONUtil.str2array(data);
				if(array != null) {
					int size = array.size();
					for(int i = 0; i < size; i++) {
						JSONObject obj = array.getJSONObject(i);
						if(obj != null) {
							String senseWord = JSONUtil.getString(obj, "EncodedSenseWord");
							if(StringUtil.hasLength(senseWord)) {
								result.put(senseWord,1);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 *  字符串拼接：辅助类
	 *  @param param 参数串
	 *  @param key 参数名
	 *  @param value 参数值，为空时不拼接
	 */
	private static void addParam(StringBuffer param,String key,String value) {
		if(StringUtil.hasLength(value)) {
			// An ampersand goes before every pair except the first, e.g. option=1&encodedStr=....
			if(param.length() != 0) {
				param.append("&");
			}
			try {
				param.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends one sample request and prints the JSON result.
	 */
	public static void main(String[] args) {
		JSONObject data = senseWordAnalyse("http://203.0.113.87:8083/sense", 1, "3333黄镇22222气枪");
		System.out.println(data.toJSONString());
	}
}
