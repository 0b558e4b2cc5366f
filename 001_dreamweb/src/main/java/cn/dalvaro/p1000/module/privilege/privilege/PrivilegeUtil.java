/*
 * Checks a user's privileges by collecting the requested codes and counting matching
 * G_USER_PRIVILEGE rows in one parameterized query.
 */
package cn.dalvaro.p1000.module.privilege.privilege;

import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import java.util.LinkedHashSet;
import java.util.Set;

import xsf.data.DBManager;
import xsf.data.Sql;

/**
 * 用户权限判断：用户拥有的权限编码保存在G_USER_PRIVILEGE中
 */
public class PrivilegeUtil {

	private PrivilegeUtil() {
	}

	public static boolean hasPrivilege(User user, String privilege) {
		return hasPrivileges(user, privilege);
	}

	/**
	 * 拥有其中任一权限即为true；每项可以是逗号分隔的多个权限编码
	 */
	public static boolean hasPrivileges(User user, String... privileges) {
		if (user == null || StringUtil.isEmpty(user.getId()) || privileges == null) {
			return false;
		}
		// The LinkedHashSet drops repeats but keeps their order, so "A,B" and "B" give two
		// placeholders, not three.
		Set<String> codes = new LinkedHashSet<String>();
		for (String privilege : privileges) {
			if (privilege != null) {
				for (String code : privilege.split(",")) {
					if (StringUtil.isNotBlank(code)) {
						codes.add(code.trim());
					}
				}
			}
		}
		// Blank or all-comma input leaves no codes, so it returns false without querying and never
		// builds an empty IN list.
		if (codes.isEmpty()) {
			return false;
		}
		Sql sql = new Sql();
		sql.addParameter("USER_ID", user.getId());
		StringBuilder marks = new StringBuilder();
		for (String code : codes) {
			// Adds one mark per code in the same order as its parameter after USER_ID; for
			// example, two codes give "?,?".
			marks.append(marks.length() == 0 ? "?" : ",?");
			sql.addParameter("PRIVILEGE_CODE", code);
		}
		sql.setCommandText("SELECT COUNT(1) FROM G_USER_PRIVILEGE WHERE USER_ID = ? AND PRIVILEGE_CODE IN (" + marks + ")");
		return DBManager.getFieldLongValue(sql) > 0;
	}
}
