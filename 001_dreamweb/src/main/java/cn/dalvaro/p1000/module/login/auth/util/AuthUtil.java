/*
 * Static helpers for token authentication: mapping a TokenModel to its User through the
 * UserInfoDao bean, and writing a 401 JSON error when authentication fails.
 */
package cn.dalvaro.p1000.module.login.auth.util;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.p1000.module.login.auth.model.TokenModel;
import cn.dalvaro.p1000.module.userinfo.dao.UserInfoDao;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * 令牌认证工具
 */
public class AuthUtil {

	private AuthUtil() {
	}

	/**
	 * 令牌对应的用户，令牌为空或用户不存在时为null
	 */
	public static User getUser(TokenModel model) {
		if (model == null || StringUtil.isEmpty(model.getUserId())) {
			return null;
		}
		// The DAO is fetched from the Spring context on every call, since this static class has no
		// injection.
		return SpringContextUtil.getBean(UserInfoDao.class).getUser(model.getUserId());
	}

	/**
	 * 认证失败：401，JSON {type:"error", code, message}
	 */
	public static void authFail(HttpServletResponse response, String message) throws IOException {
		JSONObject result = new JSONObject();
		result.put("type", WebConstants.MESSAGE_TYPE_ERROR);
		// The code is sent as the string form of the not-logged-in error status code.
		result.put("code", String.valueOf(ErrorStatus.PERMISSION_USER_NOT_LOGGED_IN.getCode()));
		result.put("message", message);
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(result.toJSONString());
		// Flushing sends the status, content type and body to the client.
		response.getWriter().flush();
	}
}
