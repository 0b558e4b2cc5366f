/*
 * String prefixes for user-selection values written as type::ID, one each for person, org and
 * department. The class cannot be instantiated.
 */
package cn.dalvaro.p1000.control.user.constant;

/**
 * 人员选择的类型前缀，选择值形如 类型::ID（与ControlHelper.getUserTypes的类型名一致）
 */
public class UserSelectConst {

	public static final String PERSON_TYPE = "person";

	public static final String ORG_TYPE = "org";

	public static final String DEPARTMENT_TYPE = "department";

	private UserSelectConst() {
	}
}
