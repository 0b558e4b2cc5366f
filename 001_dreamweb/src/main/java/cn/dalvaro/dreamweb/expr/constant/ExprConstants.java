/*
 * Holds the constants the expression engine shares: the string keys that scope variables and
 * functions are registered and looked up under, per-thread date formats, and the sizes of
 * hierarchical step codes. ExprUtils builds a step code from the parent code plus STEP_LENGTH
 * zero-padded digits. It takes the last four characters of the largest sibling and adds one, so in
 * queryStepValueByDataBase a parent "1000" with largest child "10000003" yields "10000004". When
 * getStepValueByDataBaseFid finds neither a child nor a parent, START_STEP "1000" is the seed and
 * the result is "1001". The date formats are ThreadLocal because SimpleDateFormat keeps mutable
 * state and cannot be shared across threads.
 */
package cn.dalvaro.dreamweb.expr.constant;

import cn.dalvaro.dreamweb.util.DateFormatUtil;
import cn.dalvaro.p1000.util.SuperKit;

import java.text.SimpleDateFormat;

/**
 * 表达式常量
 *
 */
public class ExprConstants {

	/**
	 * The private constructor blocks instantiation, since every member is static.
	 * CUSTOM_FUN_NAME_KEY is computed once, when the class initializes, by appending the project
	 * id to "customFun_". Separate projects therefore get distinct keys, and a later change to the
	 * id is not picked up. DOT_SPLIT is the regex form of DOT for use with String.split, because a
	 * bare "." there would match any character.
	 */
	private ExprConstants(){}

	/**
	 * 若希望开发项目的时候上下文之间互不影响
	 * 那么构建一个不重复key即可
	 */
	public static final String CUSTOM_FUN_NAME_KEY = "customFun_"+ SuperKit.getProjectId();

	/**
	 * 当前用户名称KEY键
	 */
	public static final String CURRENT_USER_NAME_KEY = "currentName";

	/**
	 * 当前用户ID标识
	 */
	public static final String CURRENT_USER_ID_KEY = "currentUserId";

	/**
	 * 当前部门ID标识
	 */
	public static final String CURRENT_DEPT_ID_KEY = "currentDeptId";

	/**
	 * 人员选择KEY键
	 */
	public static final String USER_SELECT_KEY ="userSelect";

	/**
	 * 当前部门名称KEY键
	 */
	public static final String CURRENT_DEPT_NAME_KEY = "currentDept";

	/**
	 * 当前部门名称详细KEY键
	 */
	public static final String CURRENT_DEPT_NAME_DETAIL_KEY = "currentDeptDetail";

	/**
	 * 当前单位ID标识
	 */
	public static final String CURRENT_UNIT_ID_KEY ="currentUnitId";

	/**
	 * 当前单位名称KEY键
	 */
	public static final String CURRENT_UNIT_NAME_KEY ="currentUnit";

	/**
	 *  当前OrgNameLv1名称KEY键
	 */
	public static final String USER_ORG_LV1_KEY ="userOrgLV1";

	/**
	 * 当前ORGNAME（全程）名称KEY键
	 */
	public static final String USER_ORG_LV_KEY ="userOrgLV";

	/**
	 *  当前ORGNAME_DETAIL名称KEY键
	 */
	public static final String USER_DETAIL_KEY ="userDetail";

	/**
	 * 当前选择单位名称KEY键
	 */
	public static final String CURRENT_UNIT_CHOICE_KEY="currentUnitChoice";

	/**
	 *  当前选择部门名称KEY键
	 */
	public static final String USER_DEPT_DETAIL_KEY ="userDeptDetail";

	/**
	 * 当前选择OrgNameLv1名称KEY键
	 */
	public static final String USER_ORG_LV1_DETAIL_KEY ="userOrgLV1Detail";

	/**
	 * 用户单位KEY键
	 */
	public static final String USER_UNIT_KEY ="userUnit";

	/**
	 * 当前时间KEY键
	 */
	public static final String NOW_KEY = "now";

	/**
	 * 当前时间日期KEY键
	 */
	public static final String DATE_TIME_KEY="datetime";

	/**
	 * 下班时间KEY键
	 */
	public static final String OFF_DUTY_TIME_KEY="offDutyTime";

	/**
	 * 为常量-以便于进行字符串判断TIME_BETWEEN
	 */
	public static final String DATE_TIME_CONSTANT_KEY="nowTime";

	/**
	 * 距离开始时间还剩多久
	 */
	public static final String TIME_BETWEEN_KEY ="timeBetween";

	/**
	 * 当前用户单位名称KEY键
	 */
	public static final String USER_UNITNAME_KEY = "unitName";

	/**
	 * 用户名称KEY键
	 */
	public static final String USER_NAME_KEY = "userName";

	/**
	 * 用户电话键
	 */
	public static final String USER_TEL_KEY = "tel";

	/**
	 * 当前用户电话键
	 */
	public static final String CURRENT_USER_TEL_KEY = "currentTel";

	/**
	 * 邮箱键
	 */
	public final static String USER_EMAIL_KEY = "email";

	/**
	 * 用户LOGNAME键
	 */
	public static final String USER_LOGNAME_KEY = "logName";

	/**
	 * 用户CARDID键
	 */
	public static final String USER_CARDID_KEY = "cardID";

	/**
	 * ORGNAMELV1键
	 */
	public static final String USER_ORGNAMELV1_KEY = "orgNameLv1";

	/**
	 * 部门键
	 */
	public static final String USER_DEPTNAME_KEY = "deptName";


	/**
	 * 部门DETAIL键
	 */
	public static final String USER_DEPTDETAIL_KEY = "deptDetail";

	/**
	 * ORGNAMELV1_currentDeptName键
	 */
	public static final String ORGNAMELV1_CURRENTDEPTNAME_KEY = "orgNameLv1AndCurrentDept";

	/**
	 * SUM函数
	 */
	public static final String SUM_EXPR_KEY = "sumExpr";

	/**
	 * AVG函数
	 */
	public static final String AVG_EXPR_KEY = "avgExpr";

	/**
	 * MAX函数
	 */
	public static final String MAX_EXPR_KEY = "maxExpr";

	/**
	 * MIN函数
	 */
	public static final String MIN_EXPR_KEY = "minExpr";

	/**
	 * CONCAT函数
	 */
	public static final String CONCAT_EXPR_KEY = "concatExpr";

	/**
	 * 当前用户固话键
	 */
	public static final String CURRENT_USER_FIXED_PHONE_KEY = "currentFixedPhone";

	/**
	 * 日期格式
	 */
	public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat(DateFormatUtil.DATE_PATTERN));
    /**
     * 日期时间格式
     */
	public static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat(DateFormatUtil.DATE_TIME_PATTERN));

    /**
     * 生成文档编号函数名称
     */
    public static final String GENERATOR_FILECODE_FN = "generatorFileCode";

    /**
     * 请求
     */
    public static final String REQUEST_KEY = "request";

    /**
     * 会话
     */
    public static final String SESSION_KEY = "session";

    /**
     * 词典
     */
    public static final String DICT_KEY = "dict";

    /**
     * Map
     */
    public static final String MAP_KEY = "map";

    /**
     * 最大值
     */
    public static final String MAX_KEY = "max";

    /**
     * 步骤
     */
    public static final String STEP_KEY = "step";

    /**
     * 父级步骤
     */
    public static final String FID_STEP_KEY = "fidStep";

    /**
     * 查询最大值函数键
     */
    public static final String MAX_USERORDER = "maxUserOrder";

    /**
     * 当前模块名
     */
    public static final String MODULE_NAME = "moduleName";

    /**
     * 产品KEY
     */
    public static final String PRODUCT_KEY = "_productId";

    /**
     * 是否是有效数据
     */
    public static final String IS_VALID_DATA_KEY = "isValidData";

    /**
     * 点
     */
    public static final String DOT = ".";
    /**
     * 点分隔符
     */
    public static final String DOT_SPLIT = "\\.";

    /**
     * 步长
     */
    public static final int STEP_LENGTH = 4;

    /**
     * 初始步骤值
     */
    public static final String START_STEP = "1000";
}
