/*
 * Serializable token record holding the token string and the user ID. TokenManager parses it from
 * Redis JSON and fills in the token when it is absent.
 */
package cn.dalvaro.p1000.module.login.auth.model;

import java.io.Serializable;

/**
 * 登录令牌（Redis token-令牌值 中保存的JSON）
 */
public class TokenModel implements Serializable {
	private static final long serialVersionUID = -2236435839826436390L;

	/** 令牌 */
	private String token;

	/** 用户ID */
	private String userId;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
