/*
 * Pushes personal agenda entries to DingTalk as calendar events. It loads the app key and secret
 * from DB config, gets and caches an access token, then posts the event fields as a form-encoded
 * body to the calendar endpoint. Env.initProp and initProp must run first to load the address and
 * credentials, and initProp also discards any cached token. I/O failures and error codes are
 * logged rather than passed to the caller.
 */
package cn.dalvaro.p1000.dingding.util;

import cn.dalvaro.dreamweb.util.HttpClientUtil;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.api.agenda.entity.PersonalAgendaEntity;
import cn.dalvaro.p1000.dingding.entity.Env;
import cn.dalvaro.p1000.flow.util.PostHelper;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 钉钉日程推送：GET {地址}/gettoken?appkey&appsecret 取access_token，
 * 再 POST {地址}/calendar/create?access_token=… 创建日程（表单参数userId、summary、description、startTime、endTime、bizId）
 */
public class GetDingDing {
	private static Logger logger = LoggerFactory.getLogger(GetDingDing.class);

	/** 应用appKey（SYS-DINGDING-0002） */
	private static String appKey = "";
	/** 应用appSecret（SYS-DINGDING-0003） */
	private static String appSecret = "";

	/**
	 * The cached token and its expiry in epoch milliseconds are read and written only inside the
	 * synchronized initProp and getAccessToken.
	 */
	private static String accessToken;
	private static long accessTokenExpireAt;

	private GetDingDing() {
	}

	public static synchronized void initProp() {
		appKey = StringUtil.nullToEmpty(SuperKit.getStringFromDBConfig("SYS-DINGDING-0002"));
		appSecret = StringUtil.nullToEmpty(SuperKit.getStringFromDBConfig("SYS-DINGDING-0003"));
		accessToken = null;
	}

	/**
	 * 在钉钉中创建日程，失败只记录日志
	 */
	public static void pushSchedule(PersonalAgendaEntity agenda) {
		if (agenda == null) {
			return;
		}
		// With no address configured, the entry is only logged with its title and nothing is sent.
		if (StringUtil.isEmpty(Env.OAPI_HOST)) {
			logger.warn("未配置钉钉接口地址，日程未推送：{}", agenda.getBt());
			return;
		}
		try {
			StringBuilder params = new StringBuilder();
			// Null fields are left out of the body rather than sent empty.
			addParam(params, "userId", agenda.getUserId());
			addParam(params, "summary", agenda.getBt());
			addParam(params, "description", agenda.getNr());
			addParam(params, "startTime", agenda.getKssj());
			addParam(params, "endTime", agenda.getJssj());
			addParam(params, "bizId", agenda.getId());
			// The token is URL-encoded because it goes into the query string; getAccessToken's
			// IOException is caught below.
			String url = Env.OAPI_HOST + "/calendar/create?access_token=" + encode(getAccessToken());
			JSONObject result = JSONUtil.str2json(PostHelper.sendPost(url, params.toString()));
			// A null parsed result or any non-zero errcode counts as a failure and is logged with
			// the result.
			if (result == null || result.getIntValue("errcode") != 0) {
				logger.error("钉钉日程推送失败：{}，返回：{}", agenda.getBt(), result);
			}
		} catch (IOException e) {
			logger.error("钉钉日程推送失败：" + agenda.getBt(), e);
		}
	}

	private static synchronized String getAccessToken() throws IOException {
		// The cached token is reused until the computed expiry passes.
		if (accessToken != null && System.currentTimeMillis() < accessTokenExpireAt) {
			return accessToken;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", appKey);
		params.put("appsecret", appSecret);
		String response = HttpClientUtil.doGet(Env.OAPI_HOST + "/gettoken", params);
		JSONObject json = JSONUtil.str2json(response);
		// A missing or non-zero errcode or an empty token throws IOException with the raw
		// response, and pushSchedule logs it.
		if (json == null || json.getIntValue("errcode") != 0 || StringUtil.isEmpty(json.getString("access_token"))) {
			throw new IOException("获取钉钉access_token失败：" + response);
		}
		accessToken = json.getString("access_token");
		// 提前一分钟过期
		long expiresIn = json.containsKey("expires_in") ? json.getLongValue("expires_in") : 7200L;
		// With the default 7200 s the token is reused for 7140 s, which is 7,140,000 ms. An
		// expires_in below 60 puts the expiry in the past, so the next call fetches a new token.
		accessTokenExpireAt = System.currentTimeMillis() + (expiresIn - 60) * 1000L;
		return accessToken;
	}

	private static void addParam(StringBuilder params, String key, String value) throws UnsupportedEncodingException {
		// Parameters after the first are joined with &, for example userId=u1&summary=x.
		if (value == null) {
			return;
		}
		if (params.length() > 0) {
			params.append("&");
		}
		params.append(key).append("=").append(encode(value));
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// Form encoding in UTF-8 turns a space into + and non-ASCII characters into %XX bytes.
		return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
	}
}
