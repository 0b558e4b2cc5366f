/*
 * Collects the string literals the form engine shares: request and context keys, mode values,
 * button command names, page placeholder tokens and template paths. The class holds no mutable
 * state, and every field is a compile-time constant except IS_VALID_DATA, which is computed once
 * when the class is first initialized. Each placeholder token is a name wrapped in PART_BEGIN and
 * PART_END. Several tokens also have a matching plain name constant and a template path, so all
 * three must be kept in step when one is renamed.
 */
package cn.dalvaro.dreamweb.xform;

import cn.dalvaro.p1000.util.SuperKit;

/**
 * XForm引擎常量类
 * 
 * 
 */
public class XFormConstants {

	/**
	 * The private constructor blocks instantiation, so every member is reached statically, as in
	 * XFormConstants.FORM_ID.
	 */
	private XFormConstants() {
	}

	/**
	 * String constants built from literals are inlined into the classes that use them at compile
	 * time, so a changed value only reaches those callers once they are recompiled; IS_VALID_DATA
	 * is the one field here that is not inlined.
	 */
	public static final String URL_PREFIX_KEY = "@@@";

	/**
	 * The template paths further down already end in this suffix as literal text rather than by
	 * concatenation, so editing it does not change them.
	 */
	public static final String TPL_SUFFIX = ".vm";

	// 模板切割标记
	public static final String PART_BEGIN = "{";

	/**
	 * Together with PART_BEGIN it frames each placeholder token: "{" + "xform-buttons" + "}" gives
	 * "{xform-buttons}", the value of BUTTONS. The tokens are written out as literals, so changing
	 * these markers does not change them.
	 */
	public static final String PART_END = "}";

	/**
	 * ======================================================<br>
	 * 功能有关常量参数，主要以 _开头
	 * 
	 */

	// 表单ID
	public static final String FORM = "form";

	public static final String FORM_PARAMETER = "formParameter";

	/**
	 * Keys are case-sensitive camelCase strings. MASTER_PK and MASTER_MODULE_ID reuse "pk" and
	 * "moduleId" behind a "master_" prefix, so each key stays distinct from its base.
	 */
	public static final String FORM_ID = "formId";

	public static final String MODULE_ID = "moduleId";

	public static final String TEMPORARILY_SAVE = "temporarilySave";

	// ==================

	// 扫描验证码URL
	public static final String SOURCE_ID = "sourceId";

	public static final String M_ID = "mId";

	// ==================

	public static final String MODULE_NAME = "moduleName";

	// 流程ID
	public static final String FLOW_ID = "flowId";

	// 系统流程ID值
	public static final String SYSTEM_FLOW_ID_VALUE = "0";

	// 节点ID
	public static final String NODE_ID = "nodeId";

	// 手机端的视图缓存重新验证码
	public static final String FORM_VERIFY_CODE = "verifyCode";

	// 信息ID
	public static final String INFO_ID = "infoId";

	// 主键ID
	public static final String PK = "pk";

	public static final String BIND_PRIVILEGE = "bindPrivilege";

	public static final String LIST_ADD_ROW = "listAddRow";

	// 主表主键ID
	public static final String MASTER_PK = "master_pk";

	// 主表表单ID
	public static final String MASTER_MODULE_ID = "master_moduleId";

	public static final String DISTRIB_ID = "distribId";

	public static final String LIST_ID = "listId";

	// 视图 采用动态方法
	public static final String METHOD = "method";

	// 有待办的大标题
	public static final String NODE_NAME = "nodeName";

	// 待办ID
	public static final String TODO_ID = "todoId";

	// 待办状态
	public static final String TODO_STATUS = "todoStatus";

	// 由红点提醒进入表单,因为红点点进去状态可能有异常
	// 红点状态为2,待办包括其它状态,需要为原始信息补充上待办id，否则会跑去查询第一条待办信息了
	public static final String PID = "pId";

	/**
	 * PID, PNID and FPNID differ only by single letters and by case ("pId", "pnId", "fPnId"), and
	 * String matching is case-sensitive, so these spellings must not be normalized.
	 */
	public static final String PNID = "pnId";

	// 当前视图模式
	public static final String VIEW = "view";

	// 编辑验证码
	public static final String EDIT = "edit";

	// 草稿
	public static final String DRAFT = "draft";

	public static final String HEARTBEAT = "heartbeat";

	// ==================================

	// 流程父待办节点节点ID
	public static final String FPNID = "fPnId";

	// ==================================

	// 特权验证码
	public static final String TICKET = "uTicket";

	// 表单渲染方式常量标识，此用户变量值由框架先行注册
	public static final String FORM_TYPE = "formType";

	public static final String MOBILE_TYPE = "hd";

	/**
	 * Equal by value to FORM_TYPE_WEB, so code that compares only values cannot tell the two
	 * apart; only the key the value was read under gives it meaning.
	 */
	public static final String MOBILE_TYPE_PAD = "1";

	/**
	 * The form type values are the strings "1", "2" and "3" for web, mobile and pad. Compare them
	 * with equals rather than ==, and convert a numeric type to a String before comparing.
	 */
	public static final String FORM_TYPE_WEB = "1";

	public static final String FORM_TYPE_MOBILE = "2";

	public static final String FORM_TYPE_PAD = "3";

	/**
	 * Evaluated once at class initialization: a true result from the resource lookup gives 1 and
	 * false gives -1. The lookup therefore runs when the class is first used, and later changes to
	 * that resource are not seen while the class stays loaded.
	 */
	public static final Integer IS_VALID_DATA = SuperKit.getBooleanFromResource("IS_VALID_DATA", false) ? 1 : -1;

	/**
	 * Held as a String rather than a number, so the full digit sequence is kept exactly and it
	 * matches only by string equality.
	 */
	public static final String MSGBOX_ID_ALLOW_CHECK_CHANGE = "2112221548040000000000000000000";

	// ==================================

	// 是否新建上传文件流标识
	public static final String NEW_FILE_FLAG = "newFileFlag";

	public static final String IS_CREATE_USER = "isCreateUser";

	public static final String INIT_DATASOURCE = "initDataSource";

	public static final String VALIDATE_REQUIRED = "validateRequired";

	// 是否第一次加载扫描验证码
	public static final String SUB_NEW_TEMPLATE_FLAG = "subNewTemplateFlag";

	/**
	 * LOG_LEVEL, SYSTEM_DEBUG, IS_ADMIN and BUTTON_MODE carry a leading underscore, but neighbours
	 * such as USER_ID and SHOW_VERIFY do not. The prefix therefore cannot be relied on to find
	 * every key in this section.
	 */
	public static final String LOG_LEVEL = "_logLevel";

	public static final String SYSTEM_DEBUG = "_systemDebug";

	// 是否管理员身份
	public static final String IS_ADMIN = "_isAdmin";

	// 是否显示验证码
	public static final String SHOW_VERIFY = "showVerify";

	// 方法锁定模式
	public static final String BUTTON_MODE = "_buttonMode";

	public static final String USER_ID = "userId";

	public static final String MODULE_TYPE = "moduleType";

	// ==================================

	public static final String BUTTON_AREA_BOTTOM = "bottom";

	public static final String BUTTON_AREA_TOP = "top";

	public static final String XFORM_LAYOUT_BUTTON_PREFIX = "xform-layout-button-";

	/**
	 * A concatenation of two constants is still a compile-time constant: "xform-layout-button-" +
	 * "top" gives "xform-layout-button-top". Renaming BUTTON_AREA_TOP or the prefix changes this
	 * value too.
	 */
	public static final String XFORM_LAYOUT_BUTTON_TOP = XFORM_LAYOUT_BUTTON_PREFIX + BUTTON_AREA_TOP;

	public static final String STATIC_XFORM_KEY = "staticXForm";

	public static final String STANDALONE_XFORM_KEY = "standaloneXForm";

	// ==================================

	/**
	 * ======================================================<br>
	 * 框架有关常量参数，主要以 XForm_或者 __开头
	 * 
	 */

	public static final String XFORM_KEY = "xform";

	public static final String LOAD_XFORM_BEAN = "loadXFormBean";

	public static final String IS_ENTER_TODO = "isEnterTodo";

	/**
	 * The prefix is matched with exactly this casing, "XForm_", because String equality and
	 * startsWith are case-sensitive.
	 */
	public static final String XFORM_BEAN_PREFIX = "XForm_";

	/**
	 * DATA and INNER_PARAM use a double underscore, which sets them apart from the
	 * single-underscore keys in the earlier section.
	 */
	public static final String DATA = "__DATA";

	// ==================================

	public static final String UNIT_ID = "unitId";

	public static final String CURRENT_UNIT_ID = "currentUnitId";

	public static final String FORM_OBJECT = "formObject";

	/**
	 * ========================升级为框架的部分 start<br>
	 * 
	 */
	// TODO 考虑框架实现初始刷新表单信息
	public static final String BUTTONS_NAME = "xform-buttons";

	/**
	 * BUTTONS_NAME, ICONS_NAME, VERIFY_RESULT_NAME, SIDEBAR_RELATIONFILE_NAME,
	 * SIDEBAR_ATTACH_NAME, FILETABS, FLOWBAR_NAME, FLOAT_OPINION_NAME and CONTAINER_NAME each
	 * equal their brace token with the braces removed. For example, "xform-icons-system" matches
	 * ICONS, "{xform-icons-system}".
	 */
	public static final String ICONS_NAME = "xform-icons-system";

	public static final String VERIFY_RESULT_NAME = "xform-verify-result";

	public static final String SIDEBAR_RELATIONFILE_NAME = "xform-sidebar-relationfile";

	public static final String SIDEBAR_ATTACH_NAME = "xform-sidebar-attach";

	/**
	 * TITLE, CONTENT, HUANG_ARTICLE, HEADER, SCRIPTS, FOOTER, PROJECT_PATH, PORTAL_SKIN,
	 * USER_FONT_SIZE and PROJECT_ID have no plain name constant. PORTAL_SKIN and PROJECT_ID use
	 * underscores where most tokens use hyphens, and TITLE uses camelCase, so each must be matched
	 * exactly as written.
	 */
	public static final String TITLE = "{formTitle}";

	public static final String CONTENT = "{xform-content}";

	public static final String HUANG_ARTICLE = "{xform-huang-article}";

	public static final String HEADER = "{xform-header}";

	public static final String SCRIPTS = "{xform-scripts}";

	public static final String FOOTER = "{xform-footer}";

	public static final String PROJECT_PATH = "{xform-project-path}";

	public static final String PORTAL_SKIN = "{portal_skin}";

	public static final String USER_FONT_SIZE = "{user-font-size}";

	public static final String FILETABS = "xform-filetabs";

	// 在线编辑同屏展示
	public static final String SAME_SCREEN_START = "{same-screen-start}";

	/**
	 * SAME_SCREEN_START and SAME_SCREEN_END are placeholder tokens. The two HTML fragments that
	 * follow hold the markup written out for them.
	 */
	public static final String SAME_SCREEN_END = "{same-screen-end}";

	/**
	 * Opens two divs: a grid row, and a column spanning all twelve units at the xs, sm and md
	 * sizes and six at lg. Both stay open, so this fragment only yields balanced markup when
	 * SAME_SCREEN_END_HTML follows it.
	 */
	public static final String SAME_SCREEN_START_HTML = "<div class=\"layui-row\"><div class=\"layui-col-xs12 layui-col-sm12 layui-col-md12 layui-col-lg6 space-10\">";

	/**
	 * Closes the column opened by the start fragment, opens and closes a second column holding the
	 * iframe, then closes the row. Its three closing divs balance the start fragment's two plus
	 * its own one. The iframe's name and id are both "sameScreenPreview".
	 */
	public static final String SAME_SCREEN_END_HTML = "</div><div class=\"layui-col-xs0 layui-col-sm0 layui-col-md0 layui-col-lg6\"><iframe frameborder=\"0\" class=\"subiframe\" name=\"sameScreenPreview\" id=\"sameScreenPreview\" width=\"100%\" height=\"100%\" scrolling=\"auto\" src=\"\"></iframe></div></div>";

	public static final String PROJECT_ID = "{project_id}";

	// 流程条
	public static final String FLOWBAR_NAME = "xform-flowbar";

	/**
	 * Equals "{" + FLOWBAR_NAME + "}", kept as a literal rather than built from those constants.
	 */
	public static final String FLOWBAR = "{xform-flowbar}";

	/**
	 * Each template path has the form "/runtime/xform/" + name + TPL_SUFFIX; here "xform-flowbar"
	 * gives "/runtime/xform/xform-flowbar.vm". BUTTONS_TEMPLATE, FILETABS_TEMPLATE,
	 * VERIFY_RESULT_TEMPLATE and the two sidebar templates follow the same form.
	 */
	public static final String FLOWBAR_TEMPLATE = "/runtime/xform/xform-flowbar.vm";

	// 浮动意见
	public static final String FLOAT_OPINION_NAME = "xform-floatOpinion";

	public static final String FLOAT_OPINION = "{xform-floatOpinion}";

	// 容器
	public static final String CONTAINER_NAME = "xform-container";

	// isEnterTodo=1的不需要容器包裹,减少多余的节点
	public static final String XFORM_CONTAINER = "{xform-container}";

	// 按钮
	public static final String BUTTONS = "{xform-buttons}";

	public static final String BUTTONS_TEMPLATE = "/runtime/xform/xform-buttons.vm";

	// 图标
	public static final String ICONS = "{xform-icons-system}";

	// 附件列表、在线编辑、操作日志、解析打印
	public static final String XFORM_FILETABS = "{xform-filetabs}";

	/**
	 * Uses the FILETABS name, so it stays in step with XFORM_FILETABS; renaming one of them means
	 * editing all three literals.
	 */
	public static final String FILETABS_TEMPLATE = "/runtime/xform/xform-filetabs.vm";

	// 校验结果
	public static final String VERIFY_RESULT = "{xform-verify-result}";

	public static final String VERIFY_RESULT_TEMPLATE = "/runtime/xform/xform-verify-result.vm";

	// 右侧附件面板
	public static final String SIDEBAR_ATTACH = "{xform-sidebar-attach}";

	// 暂时改成选项卡的方式,单独弹出展示
	public static final String SIDEBAR_ATTACH_TEMPLATE = "/runtime/xform/xform-sidebar-attach.vm";

	public static final String SIDEBAR_RELATIONFILE = "{xform-sidebar-relationfile}";

	// 抽离横线文件阅读分发弹出关联件列表
	public static final String SIDEBAR_RELATIONFILE_TEMPLATE = "/runtime/xform/xform-sidebar-relationfile.vm";
	/**
	 * ========================升级为框架的部分 end<br>
	 * 
	 */

	// 扩展的list视图刪除按鈕
	public static final String XFORM_DELETE_BUTTON = "deleteXForm";

	// 逻辑删除按钮，置删除标识
	public static final String XFORM_LOGIC_DELETE_BUTTON = "logicDeleteXForm";

	/** 封装按钮指令 **/
	// 收藏
	public static final String XFORM_FAVORITE_BUTTON = "favorite";

	// 重分分发阅读
	public static final String XFORM_RESHARE_BUTTON = "xform.reShareRead";

	// 分发阅读
	public static final String XFORM_SHARE_BUTTON = "xform.shareRead";

	// 省厅主办未阅件单位退件操作
	public static final String XFORM_SEND_BACK_BUTTON = "xform.sendBack";

	// 置阅件验证码
	public static final String XFORM_READED_BUTTON = "xform.readed";

	// 例外分发办件（转办等）
	public static final String XFORM_EXSEND_BUTTON = "xform.exSend";

	// 接收方法验证码
	public static final String XFORM_RECEIVE_BUTTON = "xform.receive";

	// 取消接收方法验证码
	public static final String XFORM_CANCLERECEIVE_BUTTON = "xform.cancelReceive";

	// 直接办结方法验证码
	public static final String XFORM_DONE_BUTTON = "xform.send";

	// 发起人快捷取消办结方法验证码
	public static final String XFORM_CANCEL_DONE_BUTTON = "xform.cancelEndInstance";

	// 管理员同意收回
	public static final String XFORM_AGREE_RECYCLE_BUTTON = "xform.agreeRecycle";

	// 管理员拒绝收回
	public static final String XFORM_REFUSE_RECYCLE_BUTTON = "xform.refuseRecycle";

	// 延期待办
	public static final String XFORM_DELAY_TODO_BUTTON = "xform.delayTodo";

	// 取消延期待办
	public static final String XFORM_CANCEL_DELAY_TODO_BUTTON = "xform.cancelDelayTodo";

	// 管理员转办委托待办
	public static final String XFORM_AGENCY_TODO_BUTTON = "xform.agencyTodo";

	// 重置用户密码
	public static final String XFORM_RESET_PSD_BUTTON = "xform.resetPsd";

	// 查看密码
	public static final String XFORM_VIEW_PSD_BUTTON = "xform.viewPsd";

	// 关闭--仅关闭-特定单位使用
	public static final String XFORM_CLOSE_BUTTON = "xform.close";

	/** 客户端全局Q对象标识 **/
	public static final String XFORM_GLOBE_Q = "window._Q_";

	/** 全局配置信息 **/
	public static final String XFORM_FORM_CONFIG_DATA = "window._FORM_CONFIG_";

	/** 常用列表组件模块ID开头 **/
	public static final String LIST_MODULE_ID = "180427155149mH7QOxW2NusyaavW8Y8";

	/** 隐藏不校验元素 **/
	public static final String NOT_VAILD_METAS_KEY = "notVaildMetas";

	// 办结时是否发短信
	public static final String BJ_IS_SMS = "bjIsSms";

	// 办结时短信内容(收文则为：收文信号{receiveNumber})
	public static final String BJ_SMS_CONTENT = "bjSmsContent";

	// 分发时是否发短信
	public static final String FY_IS_SMS = "fyIsSms";

	// 分发时短信内容
	public static final String FY_SMS_CONTENT = "fySmsContent";

	/** 系统配置参数 **/
	public static final String XFORM_SYSTEM_CONFIG = "window._SC_";

	/** 字体大小 **/
	public static final String FONT_SIZE_SMALL = "small";

	/**
	 * Shares the double-underscore style of DATA.
	 */
	public static final String INNER_PARAM = "__innerParam";

	/**
	 * A hyphenated lower-case value, unlike the camelCase keys around it, so it must be matched
	 * with its hyphens.
	 */
	public static final String HIDE_WHEN_EMPTY = "hide-when-empty";

	/**
	 * Mixes an underscore with camelCase ("form_isDefaultButton") and must be matched character
	 * for character.
	 */
	public static final String FORM_IS_DEFAULT_BUTTON = "form_isDefaultButton";

	// 是否开启同屏显示
	public static final String OPEN_SCREEN_PREVIEW = "openScreenPreview";

	// 记住拖拽同屏显示
	public static final String REMEMBER_SCREEN_PREVIEW = "rememberScreenPreview";

	// 同屏显示位置,左侧1 右侧2
	public static final String OPEN_SCREEN_PREVIEW_LOCATION = "openScreenPreviewLoc";

	// 同屏显示的屏占比,百分比形式(默认左侧50)
	public static final String OPEN_SCREEN_RATE = "openScreenRate";

	// 草稿暂存 关闭时提交表单数据
	public static final String DRAFT_TEMP_SAVE = "draftTempSave";

	// 是否开启重名知晓
	public static final String OPEN_ATTACH_SAME_NAME_CHECK = "openAttachSameCheck";

	// 自定义按钮是否设置按钮答应验证字段前缀
	public static final String CUSTOMIZE_BUTTON = "customizeButton_";

	// 页面附加参数页面上下文变量key
	public static final String CONTEXT_EXTRA_PAGE = "contextExtraPage";
	
	// 表单当前是否处理会签节点
	public static final String FORM_PARAM_COUNTER_SIGN_NODE = "isCounterSignNode";

}
