/*
 * Holds user constants only; the private constructor prevents instantiation.
 */
package cn.dalvaro.p1000.module.userinfo.constant;

/**
 * 用户常量
 */
public class UserInfoConstant {

	/** 普通用户的用户类型，大于它的为各级管理员（与UserType.COMMON一致） */
	public static final int COMMON_USER_TYPE = 0;

	private UserInfoConstant() {
	}
}
