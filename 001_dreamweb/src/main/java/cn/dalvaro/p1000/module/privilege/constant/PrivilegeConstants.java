/*
 * Holds privilege code constants only; the private constructor prevents instantiation.
 */
package cn.dalvaro.p1000.module.privilege.constant;

/**
 * 权限编码
 */
public class PrivilegeConstants {

	/** 后台管理员（可编辑表单样式） */
	public static final String PRIVILEGE_BACKEND_ADMIN = "BACKEND_ADMIN";

	private PrivilegeConstants() {
	}
}
