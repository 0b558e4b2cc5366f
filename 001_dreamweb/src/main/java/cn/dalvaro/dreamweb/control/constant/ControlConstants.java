/*
 * Central store of strings for form controls. It holds HTML attribute and config keys, Velocity
 * template file names, built-in control aliases, view paths and privilege ids. Everything is
 * static and the class cannot be instantiated. Three members are not plain strings: a string
 * array, a compiled Pattern for parsing subform sort clauses, and a list of aliases excluded from
 * standalone forms. Naming styles differ by group: camelCase keys, hyphenated keys such as
 * default-rows, and slash-separated view paths.
 */
package cn.dalvaro.dreamweb.control.constant;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 控件专用常量
 */
public class ControlConstants {
    /**
     * Private constructor keeps the class from being instantiated; every member is reached
     * statically.
     */
    private ControlConstants() {
    }

    /**
     * 默认分隔符
     */
    public static final String DEFAULT_SEPARATOR = ",";

    /**
     * HTML属性名，控件属性
     */
    public static final String CONTROL_ATTRIBUTE = "x";
    public static final String CONTROL_EXP_UUID = "exp:uuid";

    /**
     * 配置中含有validators的key
     */
    public static final String CONFIG_VALIDATORS = "validators";

    public static final String VALIDATOR_REQUIRED_KEY = "required";

    public static final String VALIDATOR_SIGNREQUIRED_KEY = "signRequired";

    public static final String POPOUT_WIDTH = "popoutWidth";
    /**
     * 文档控件分组（或者可以取名为文档控件共享范围）
     */
    public static final String SCOPE_MAIN = "main";

    // region 内置文档模板名称

    public static final String SUBFORM_DIV_CONTENT = "subform-div-content.vm";
    /**
     * Bare file names with the Velocity .vm extension and no folder, so each must be joined to a
     * template directory before it can be loaded.
     */
    public static final String SUBFORM_TABLE_CONTENT = "subform-table-content.vm";
    public static final String SUBFORM_TEMPLATE = "subform-template.vm";
    public static final String FILEUPLOAD_TEMPLATE = "fileupload-template.vm";
    public static final String ICON_TEMPLATE = "icon-template.vm";
    public static final String TEMPLATE_CODE_TPL = "templatecode-tpl.vm";
    public static final String TEMPLATE_MEETING_ENROLL = "meetingenroll-tpl.vm";
    public static final String FILECODE_TEMPLATE = "filecode-template.vm";
    public static final String FILERELATION_TEMPLATE = "filerelation-template.vm";
    public static final String OPINIONUPLOAD_TEMPLATE = "opinionupload-template.vm";

    //endregion

    //region 控件配置Key
    public static final String DEFAULT_PLACEHOLDER = "请输入";
    /**
     * Literal Chinese text meaning please select, rather than a message key; DEFAULT_PLACEHOLDER
     * above is the text-input counterpart meaning please enter.
     */
    public static final String DEFAULT_SELECT_PLACEHOLDER = "请选择";
    /**
     * 附件主键，用于查询正文附件
     */

    public static final String FLOW_LINKID_JM = "111111";

    /**
     * The standard keywords of the HTML autocomplete attribute, which CONFIG_AUTOCOMPLETE names as
     * a config key.
     */
    public static final String AUTOCOMPLETE_ON = "on";
    public static final String AUTOCOMPLETE_OFF = "off";

    /**
     * Both prefixes end in a hyphen so an id can be appended; for example, tree- plus abc gives
     * tree-abc. combotree-tree-abc contains tree- but does not start with it, so a startsWith
     * check keeps the two apart.
     */
    public static final String PREFIX_COMBOTREE_TREE = "combotree-tree-";
    public static final String PREFIX_TREE = "tree-";

    public static final String CONTROL_FOREIGN_KEY = "foreignKey";
    public static final String CONTROL_KEY = "key";
    public static final String CONFIG_VIEW_MODE = "viewMode";
    public static final String CONFIG_DEFAULT = "default";
    public static final String CONFIG_BUTTON_TEXT = "buttonText";
    public static final String CONFIG_TITLE = "title";
    public static final String CONFIG_PLACEHOLDER = "placeholder";
    public static final String CONFIG_AUTOCOMPLETE = "autocomplete";
    public static final String CONFIG_TABINDEX = "tabindex";
    public static final String CONFIG_MARKABLE = "markable";
    public static final String CONFIG_SEPARATOR = "separator";
    public static final String CONFIG_MULTIPLE = "multiple";
    public static final String CONFIG_RANGE_CODE = "rangeCode";
    /**
     * These are hyphenated rather than camelCase like most keys here, so lookups must use exactly
     * object-type and full-organize.
     */
    public static final String CONFIG_OBJECT_TYPE = "object-type";
    public static final String CONFIG_FULL_ORGANIZE = "full-organize";

    /**
     * 直接指定树根节点
     */
    public static final String CONFIG_ROOT_OBJECT = "root-object";

    public static final String CONFIG_CONDITION = "condition";
    //endregion

    /**
     * 列表控件排序配置 [t].propertyName
     */
    public static final String SUB_FORM_ORDER_BY = "orderBy";
    /**
     * Group 1 is a bracketed token with no spaces, ending at the last ] in its run of non-space
     * characters. Optional spaces and opening parentheses follow, then an optional a or as. Group
     * 2 is a word, followed by optional closing parentheses, and group 3 is a word. For [t.name]
     * desc, find gives [t.name], desc and an empty group 3. For [a] (x) y it gives [a], x and y.
     * Every part after group 1 may be empty, so any bracketed token matches.
     */
    private static final String SUBFORM_ORDER_BY_REGEX = "(\\[[^ ]+])\\s*\\(*\\s*a?s?\\s*(\\w*)\\s*\\)*\\s*(\\w*)";
    /**
     * Compiled once when the class loads; one Pattern can serve all callers, each taking its own
     * matcher.
     */
    public static Pattern SUBFORM_ORDER_BY_PATTERN = Pattern.compile(SUBFORM_ORDER_BY_REGEX);

    /**
     * Hyphenated key, as is subform-relation below, while showCondition uses camelCase.
     */
    public static final String CONFIG_DEFAULT_ROWS = "default-rows";
    //region 子表配置

    public static final String SUBFORM_RELATION = "subform-relation";
    public static final String SHOW_CONDITION = "showCondition";

    /**
     * 子表与父子关联标识：父子关联
     */
    public static final String SUBFORM_RELATION_CHILD = "1";

    /**
     * 子表与父子关联标识：附属关联
     */
    public static final String SUBFORM_RELATION_ATTACH = "2";

    /**
     * 明细表样式
     */
    public static final String SUBFORM_FLAVOR_STYLE = "flavorStyleAttr";
    /**
     * 明细表样式-新版
     */
    public static final String SUBFORM_FLAVOR_STYLE_MODERN = "1";


    //endregion

    //region 文档控件自定义标识
    /**
     * 自定义标识：模板编号
     */
    public static final String CONFIG_TEMPLATE_CODE = "templateCode";
    //endregion

    //region 定义控件内置别名
    public static final String CONTROL_PRIMARY = "controlPrimary";
    /**
     * Most aliases start with control in camelCase, but several below do not, such as flowHandle,
     * handleTips, extraPageView, orgSelectTile and g-opinion-template. So the prefix cannot be
     * used to recognise an alias.
     */
    public static final String CONTROL_TEXTBOX = "controlTextBox";
    public static final String CONTROL_REPETITION_PERIOD = "controlRepetitionPeriod";
    public static final String CONTROL_MEETING_ENROLL = "controlMeetingEnroll";
    public static final String CONTROL_SUBJECT = "controlSubject";//用于采集标题
    public static final String CONTROL_SIGN = "controlSign";
    public static final String CONTROL_PRIVATE_SN = "controlPrivateSn";
    public static final String CONTROL_CUSTOM_EDIT_OPINION = "controlCustomEditOpinion";
    public static final String CONTROL_DOC_AUDIT = "controlDocAudit";

    public static final String CONTROL_COMBOBOX = "controlComboBox";
    public static final String CONTROL_FLOWPATHPICTURE = "controlFlowPathPicture";
    public static final String CONTROL_FLOWLIST = "controlFlowList";
    public static final String CONTROL_COMBOTREE = "controlComboTree";
    public static final String CONTROL_RADIO = "controlRadio";
    public static final String CONTROL_CHECKBOX = "controlCheckBox";
    public static final String CONTROL_TEXTAREA = "controlTextarea";
    public static final String CONTROL_EDITOR = "controlEditor";
    public static final String CONTROL_SUBFORM_PRIMARY = "controlSubFormPrimary";
    public static final String CONTROL_HIDDEN = "controlHidden";
    public static final String CONTROL_TAB = "controlTab";
    public static final String CONTROL_USER = "controlUser";
    public static final String CONTROL_USER_NEW = "controlUserNew";
    public static final String CONTROL_TREE = "controlTree";
    public static final String CONTROL_DATE_TIME = "controlDateTime";
    public static final String CONTROL_DATACHEK = "controlDataCheck";
    public static final String CONTROL_MULTI_DATE_PICKER = "controlMultiDatePicker";
    public static final String CONTROL_SINGLE_PRIMARY = "controlSinglePrimary";
    public static final String CONTROL_DATA_SUBMIT = "controlDataSubmit";
    public static final String CONTROL_RIGHT_FILELIST = "controlRightFileList";
    /**
     * 相关文档控件
     */
    public static final String CONTROL_RIGHT_RELATIONFILE = "controlRightRelationFile";
    public static final String CONTROL_RIGHT_FLOWIMG = "controlRightFlowImg";

    public static final String CONTROL_EXTRAPAGE_VIEW = "extraPageView";

    /**
     * Values containing p1000/control/ are slash-separated view paths, not control aliases, and
     * should not be mixed with the control names.
     */
    public static final String CONTROL_USER_VIEW = "p1000/control/user-select";

    public static final String CONTROL_USER_SHARE_VIEW = "p1000/control/user-share-select";

    public static final String CONTROL_CODE = "controlCode";
    public static final String CONTROL_CODE_TAB = "controlCodeTab";

    public static final String CONTROL_CODE_VIEW = "p1000/control/code-select";

    public static final String CONTROL_CODE_TAB_VIEW = "p1000/control/code-select-tab";

    public static final String CONTROL_MULTI_DATE_PICKER_VIEW = "p1000/control/multi-date-picker";

    public static final String CONTROL_FILE_UPLOAD = "controlFileUpload";
    public static final String CONTROL_FILE_RELATION = "controlFileRelation";

    public static final String CONTROL_FILE_RELATION_VIEW = "p1000/control/file-relation";

    /**
     * 意见控件相关页面
     */
    public static final String CONTROL_EDIT_OPINION_MORE_VIEW = "p1000/control/edit-opinion-more";
    public static final String CONTROL_DOC_AUDIT_MORE_VIEW = "p1000/control/doc-audit-more";
    public static final String CONTROL_CUSTOM_EDIT_OPINION_VIEW = "p1000/control/custom-edit-opinion";

    public static final String CONTROL_EDIT_OPINION = "controlEditOpinion";
    /**
     * The value controlEmergency differs from the constant name; this alias is one of the two in
     * STANDALONE_FORM_EXCLUDE_CONTROLS.
     */
    public static final String CONTROL_EMERGENCY_OPINION = "controlEmergency";
    public static final String CONTROL_FLOWHANDLE = "flowHandle";
    public static final String CONTROL_FLOWHANDLESELECT = "flowHandleSelect";
    public static final String CONTROL_HANDLETIPS = "handleTips";
    public static final String CONTROL_HANDLETIPSINANDOUT = "handleTipsInAndOut";
    public static final String CONTROL_SHARE_OPINION = "controlShareOpinion";

    /**
     * Despite the VIEW suffix, these and CONTROL_OPINION_VIEW below are plain aliases, not
     * p1000/control/ view paths.
     */
    public static final String CONTROL_SHARE_VIEW = "controlShareView";
    public static final String CONTROL_SHARE_UN_VIEW = "controlShareUnView";
    public static final String CONTROL_SHARE_READ = "controlShareRead";

    public static final String CONTROL_OPINION_VIEW = "controlOpinionView";
    public static final String CONTROL_EX_SEND_OPINION_VIEW = "controlExSendOpinionView";
    public static final String CONTROL_OPINIONTAG_VIEW = "controlOpinionTagView";
    public static final String CONTROL_OPINION_SIGN = "controlOpinionSign";
    public static final String CONTROL_COUNTER_SIGN_VIEW = "controlCounterSignView";
    public static final String CONTROL_FILECODE = "controlFileCode";

    /**
     * Hyphenated and without the control prefix, unlike the aliases around it.
     */
    public static final String G_OPINION_TEMPLATE = "g-opinion-template";

    public static final String CONTROL_IMAGE = "controlImage";
    public static final String CONTROL_ICON = "controlIcon";

    public static final String CONTROL_SWITCHER = "controlSwitcher";
    public static final String CONTROL_TOGGLE = "controlToggle";
    public static final String CONTROL_TEMPLATE = "controlTemplateCode";
    public static final String CONTROL_NESTED_FORM = "controlNestedForm";
    public static final String CONTROL_PASSWORD = "controlPassword";
    public static final String CONTROL_DATAGRID = "controlDataGrid";
    public static final String CONTROL_ORGUNIT_BARCODE = "controlOrgUnitBarCode";
    public static final String CONTROL_DEFAULT = "controlDefault";
    public static final String CONTROL_ORG_SELECT = "orgSelectTile";

    /**
     * The strings text and value equal ControlValueEntry.TEXT and VALUE, so either source yields
     * the same key.
     */
    public static final String FILE_CODE_TEXT_KEY = "text";

    public static final String FILE_CODE_VALUE_KEY = "value";

    /**
     * 控件属性宽度
     */
    public static final String CONTROL_PROPERTY_WIDTH = "width";

    /**
     * 控件属性高度
     */
    public static final String CONTROL_PROPERTY_HEIGHT = "height";

    /**
     * 锁定正文附件权限
     */
    public static final String PRIVILEGE_LOCK_ATTACH = "1903261051043jp4tbnja3dk6mZYPr5";

    /**
     * Companion id to PRIVILEGE_LOCK_ATTACH; both are fixed identifiers to be compared as whole
     * strings.
     */
    public static final String PRIVILEGE_LOCKALL_ATTACH = "191101150850GvlIFjy8QGnpsQHjhlg";

    /**
     * 锁定附件判断
     */
    public static final String[] docTypeArray = {"B0016", "B0017", "C-GW-FW-0202"};

    //endregion

    public static final String CONTROL_PROPERTY_NUM_PER_LINE = "numPerLine";

    public static final String DISPLAY_SELECT = "displaySelect";
    public static final String CUSTOM_NODE = "customNode";

    public static final String CONTROL_METADATA_OPINION_VIEW = "controlMetaDataOpinionView";
    public static final String SHOW_CUSTOM_ROLE = "showCustomRole";//配置
    public static final String SHOW_CUSTOM_ROLE_ID = "showCustomRoleId";//请求需要
    public static final String SHOW_CUSTOM_NODE = "showCustomNode";//配置
    public static final String SHOW_CUSTOM_NODE_ID = "showCustomNodeId";//请求需要
    public static final String DISPLAY_ORG_RECOGNIZE = "displayOrgRecognize";
    public static final String DISPLAY_CODE_SELECT = "displayCodeSelect";
    public static final String DISPLAY_DECIMAL = "displayDecimal";
    public static final String RENDER_CONTROL = "renderControl";
    public static final String ERROR_MSG = "error";
    public static final String FRAME_CONTROL = "frameControl";
    public static final String PROTOTYPE_CONTROL = "prototypeControl";
    public static final String CONTROL_MODULE_DESCRIPTION = "controlModuleDescription";

    public static final String CONTROL_MOBILE_FL = "controlMobileFl";
    public static final String CONTROL_MOBILE_FLOWINFO = "controlMobileFlowInfo";
    public static final String CONTROL_MOBILE_SHARE_INFO = "controlMobileShareInfo";
    public static final String CONTROL_MOBILE_ALINK = "controlMobileAlink";
    /**
     * Fixed six-asterisk string, so anything that shows it in place of a value has the same length
     * whatever the hidden value is.
     */
    public static final String ENCRYPT_DATA_PLACEHOLDER = "******";
    public static final String CONFIG_COPYDATA = "copyData";


    public static final String CONTROL_LABELSHOW = "controlLabelShow";
    /**
     * 控件不支持在独立表单中使用的控件列表。
     * 比如禁止复用公共意见控件进行意见保存操作。
     */
    public static final List<String> STANDALONE_FORM_EXCLUDE_CONTROLS = new ArrayList<String>(){{
        // Double-brace initialization creates an anonymous ArrayList subclass holding
        // controlEmergency and controlPrimary. Only the reference is final, so the list contents
        // can still be changed at runtime.
        add(CONTROL_EMERGENCY_OPINION);
        add(CONTROL_PRIMARY);
    }};


}
