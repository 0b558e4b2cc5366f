/*
 * Holds the string fragments used to compose Redis key names, built from two separators, ":" and
 * "-". Most prefixes end in a separator so that an id can be appended directly. A few values, such
 * as META_PRI_PREFIX, FLOW_TP or the flag keys, stand alone without a trailing separator. The
 * class has no state or behaviour; every member is a static constant.
 */
package cn.dalvaro.dreamweb.redis.constant;

import java.util.Arrays;
import java.util.List;

public class RedisConstant {

    /**
     * Private constructor, so the class is used only through its static fields.
     */
    private RedisConstant(){

    }

    /**
     * The String constants here are compile-time constants, so other classes inline their values;
     * after changing one, recompile the classes that use it.
     */
    public static final String SEPARATOR_FOLD = ":";
    public static final String SEPARATOR = "-";

    /**
     * Yields "code:"; appending an id gives for example "code:42".
     */
    public static final String CODE_PREFIX = "code"+SEPARATOR_FOLD;
    public static final String FORM_ELEMENT_PREFIX = "formelem"+SEPARATOR;
    public static final String TAB_ELEMENT_PREFIX = "tab"+SEPARATOR;

    public static final String FORM = "g_form";

    public static final String MODULE = "g_module";
    public static final String TEMPLATE = "g_template";

    public static final String MENU = "menu";

    public static final String SHORT_CUT = "user"+SEPARATOR+"shortcut"+SEPARATOR;

    public static final String RECENT_PREFIX_MODULE = "recent"+SEPARATOR+"module"+SEPARATOR;

    /**
     * Uses only ":" separators and yields "recent:skydrive:", unlike RECENT_PREFIX_MODULE, which
     * yields "recent-module-".
     */
    public static final String RECENT_PREFIX_SKYDRIVE = "recent"+SEPARATOR_FOLD+"skydrive"+SEPARATOR_FOLD;

    public static final String META_PRI_PREFIX = "flow"+ SEPARATOR +"metadata";
    public static final String FLOW_FORM_PREFIX = "flow"+SEPARATOR_FOLD+"form"+SEPARATOR_FOLD;
    public static final String FLOW_BUTTON_PREFIX = "flow"+SEPARATOR+"button"+SEPARATOR;

    public static final String MODULE_META_PREFIX = "module"+ SEPARATOR +"metadata"+SEPARATOR;

    /**
     * Extends the text of MODULE_META_PREFIX and yields "module-metadata-sign-", so every key with
     * this prefix also starts with "module-metadata-".
     */
    public static final String MODULE_META_SIGN_PREFIX = "module"+ SEPARATOR +"metadata"+SEPARATOR+"sign"+SEPARATOR;

    public static final String INFO_PREFIX = "info"+SEPARATOR;

    public static final String TEMP_INFO_PREFIX = "temp"+ SEPARATOR +"info"+SEPARATOR_FOLD;

    public static final String INBOX_PREFIX = "inbox"+SEPARATOR;

    public static final String FAVORITE_PREFIX = "fav"+SEPARATOR_FOLD;

    public static final String LOCKFORM_PREFIX = "lockform"+SEPARATOR;

    public static final String LOCKUSER_PREFIX = "lockuser"+SEPARATOR;

    public static final String LOCKFILE_PREFIX = "lockfile"+SEPARATOR;

    /**
     * The suffixes begin with the separator, so LOCKFILE_PREFIX + id + LOCKFILE_RED_HEAD_SUFFIX
     * yields for example "lockfile-7-redhead".
     */
    public static final String LOCKFILE_RED_HEAD_SUFFIX =SEPARATOR + "redhead";

    public static final String LOCKFILE_DRAFT_SUFFIX =SEPARATOR + "draft";

    public static final String USERINFO_PREFIX = "userinfo"+ SEPARATOR;
    /**
     * Yields "userinfo-agency-update:", which also begins with USERINFO_PREFIX "userinfo-".
     */
    public static final String USERINFO_AGENCY_PREFIX = "userinfo"+SEPARATOR+"agency" + SEPARATOR + "update" + SEPARATOR_FOLD;

    public static final String LIST_PREFIX = "list"+SEPARATOR;
    public static final String PERSON_LIST_PREFIX = "person"+ SEPARATOR +"list"+SEPARATOR;

    public static final String DEFAULT_FORM_BUTTON = "default-form-button";

    public static final String DEFAULT_LIST_BUTTON = "default-list-button";

    public static final String MOBILE_DEFAULT_LIST_BUTTON = "default-mobile-list-button";

    public static final String G_MODULE_METADATA_TABLE = "G_MODULE_METADATA";

    public static final String SYSTEM_CONFIG = "system-config";
    public static final String PERSONAL_CONFIG_PREFIX = "personal-config";
    public static final String OPERATE_TYPE_USERID = "operate_type_userid";
    public static final String TOKEN_PREFIX = "token";

    public static final String FLOW = "flow"+SEPARATOR;
    public static final String FLOW_TP = "flow"+SEPARATOR+ "tp";
    public static final String FLOW_TODO = "flow"+SEPARATOR+ "todo";
    public static final String FLOW_MESSAGE ="flow"+SEPARATOR+ "message";
    public static final String FORM_TEMPLATE_LIST ="form"+SEPARATOR+"template"+SEPARATOR+"list";

    public static final String USER_UPDATED_TIME ="user-updated-time";
    public static final String ORG_UPDATED_TIME ="userinfo-change-flag";

    public static final String API_TOKEN_REQ_PREFIX = "api" + SEPARATOR + "token" + SEPARATOR + "req";
    public static final String API_TOKEN_AUTH_PREFIX = "api" + SEPARATOR + "token" + SEPARATOR + "auth";

    /**
     * Arrays.asList returns a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException. It holds the single entry "G_MODULE_METADATA". Unlike the
     * strings, it is not a compile-time constant.
     */
    public static final List<String> CACHE_LIST = Arrays.asList(G_MODULE_METADATA_TABLE);

    /**
     * Built on FLOW, so it yields "flow-success-to-node:".
     */
    public static final String FLOW_SUCCESS_TO_NODE = FLOW + "success" + SEPARATOR + "to" + SEPARATOR + "node" + SEPARATOR_FOLD;

    public static final String ATTACH_FUJIAN_PREFIX = "ATTACH_FUJIAN_";
    public static final String ATTACH_HISTORY_SHOWORDER_PREFIX = "ATTACH_SHOWORDER_";
    public static final String ATTACH_HISTORY_VERSION_PREFIX = "ATTACH_VERSION_";

    public static final String TEMP_USER_INFO_PREFIX = "temp"+SEPARATOR+"user"+SEPARATOR+"info"+SEPARATOR;

    public static final String QUERY_LIMIT_PREFIX = "query"+SEPARATOR+"limit"+SEPARATOR_FOLD;

    public static final String USED_COUNT_PREFIX = "used"+SEPARATOR+"count"+SEPARATOR_FOLD;
}
