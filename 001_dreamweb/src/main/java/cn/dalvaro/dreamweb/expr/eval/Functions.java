/*
 * Defines the built-in functions of the expression evaluator as static AbstractFunction instances,
 * each implementing eval over its argument expressions and each reporting false from
 * isNaturalFunction. Most read the current User from the evaluation scope's "session" under
 * WebConstants.LOCAL_CLIENT_USER and return one of its fields, or a JSON object with TEXT, VALUE
 * and SCHEMA entries; with no User they return an empty string or an empty object. Others read the
 * scope's "dict" dictionary or "map", format the current date, or query the database through
 * DBManager with bound parameters. MAX, STEP and FID_STEP take a clause template from the
 * function's condition attributes, and parse turns its [key] placeholders into ? marks while
 * filling a ParameterCollection in the same order. SUM_EXPR, AVG_EXPR, MAX_EXPR and MIN_EXPR
 * compute BigDecimal results over the BusinessDataEntity held under "businessData" in the scope
 * map.
 */
package cn.dalvaro.dreamweb.expr.eval;

import cn.dalvaro.dreamweb.control.constant.ControlValueEntry;
import cn.dalvaro.dreamweb.expr.ExprUtils;
import cn.dalvaro.dreamweb.expr.constant.ExprConstants;
import cn.dalvaro.dreamweb.persistence.util.DataTableKit;
import cn.dalvaro.dreamweb.util.DateFormatUtil;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.dreamweb.xform.XFormConstants;
import cn.dalvaro.p1000.control.user.constant.UserSelectConst;
import cn.dalvaro.p1000.module.metadata.dao.MetaDataDao;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import xsf.IContextDictionary;
import xsf.data.DBManager;
import xsf.data.Parameter;
import xsf.data.ParameterCollection;
import xsf.data.Sql;

public class Functions {
    

    /**
     * Chooses a table and key from the request dictionary by module id, asks
     * MetaDataDao.getTableValidate about that row and returns its answer as text; when the lookup
     * cannot run, the result is XFormConstants.IS_VALID_DATA.
     */
    public static final AbstractFunction IS_VALID_DATA = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            // A null dictionary skips the whole lookup and leads straight to the default value
            // below.
            IContextDictionary dict = ExprUtils.getScopeDictionary(getScope(), "dict");
            Object itemValue = null;
            if ( dict != null ) {
                String tableName = "";
                String value = "";
                
                // Only the three fixed module ids below select a table; any other id, including a
                // null one (equalsIgnoreCase(null) is false), leaves tableName empty and so gives
                // the default.
                String module = dict.getString("moduleId");
                
                //打印模板
                if ( "180525165756RL1nDqsDFsqIU2O5ZmG".equalsIgnoreCase(module) ) {
                    String printId = dict.getString("printId");
                    // An empty printId leaves tableName empty, so the print branch falls back to
                    // the default like an unknown module.
                    if ( StringUtil.hasLength(printId) ) {
                        tableName = "G_PRINT";
                        value = printId;
                    }
                }
                //元数据
                else if ( "180430164558NJ0ZoGGCVjtkIYqroxr".equalsIgnoreCase(module) ) {
                    tableName = "G_METADATA";
                    value = dict.getString("pk");
                }
                //模块设置
                else if ( "180424100856fTzZcIaH62Er2wfIifG".equalsIgnoreCase(module) ) {
                    tableName = "G_MODULE_METADATA";
                    value = dict.getString("pk");
                }
                
                // Both parts must be non-empty, so a matching module with an empty "pk" entry also
                // gets the default without a query.
                if ( StringUtil.hasLength(tableName) && StringUtil.hasLength(value) ) {
                    MetaDataDao dao = SpringContextUtil.getBean(MetaDataDao.class);
                    if ( dao != null ) {
                        // String.valueOf never returns null, so once the DAO bean is found the
                        // default below is not applied; it still applies when no MetaDataDao bean
                        // is available.
                        itemValue = String.valueOf(dao.getTableValidate(tableName, value));
                    }
                }
            }
            if ( itemValue == null ) {
                itemValue = XFormConstants.IS_VALID_DATA;
            }
            return itemValue;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Returns the session user's name, or "" when the session holds nothing under
     * LOCAL_CLIENT_USER or holds an object that is not a User.
     */
    public static final AbstractFunction CURRENT_USER_NAME = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String userName = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                userName = currentUser.getUserName();
            }
            return userName;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Same session lookup as CURRENT_USER_NAME, returning the User id, or "" when no User is
     * present.
     */
    public static final AbstractFunction CURRENT_USER_ID = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String userId = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                userId = currentUser.getId();
            }
            return userId;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Returns the User's mobile number (getMobile), not the fixed line; CURRENT_USER_FIXED_PHONE
     * below returns getTel.
     */
    public static final AbstractFunction CURRENT_USER_TEL = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String tel = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                tel = currentUser.getMobile();
            }
            return tel;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Returns the User's fixed line number from getTel, or "" when no User is in session.
     */
    public static final AbstractFunction CURRENT_USER_FIXED_PHONE = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String tel = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                tel = currentUser.getTel();
            }
            return tel;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    
    /**
     * Returns the name of the user's current department; "" both when no User is in session and
     * when the User has no current department.
     */
    public static final AbstractFunction CURRENT_DEPT_NAME = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String currentDept = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                Orginization dept = currentUser.getCurrentDepart();
                if ( dept != null ) {
                    currentDept = dept.getOrgName();
                }
            }
            return currentDept;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };

    /**
     * Returns the current department name, prefixed with the user's level-1 organization name
     * unless the department itself is level 1; for example level-1 name "A" and a level-2
     * department "B" give "AB", with no separator.
     */
    public static final AbstractFunction ORGNAMELV1_CURRENT_DEPT_NAME = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String currentDept = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                Orginization dept = currentUser.getCurrentDepart();
                // nullToEmpty keeps a missing level-1 name from turning into a "null" prefix in
                // the concatenation below.
                String orgNameLV1 = StringUtil.nullToEmpty(currentUser.getOrgNameLV1());
                if ( dept != null ) {
                    if (ValueUtil.getInt(dept.getOrgLevel())==1){
                        currentDept=dept.getOrgName();
                    } else {
                        currentDept = orgNameLV1 +dept.getOrgName();
                    }
                }
            }
            return currentDept;
        }

        public boolean isNaturalFunction() {
            return false;
        }
    };

    /**
     * Builds the department path from the topmost ancestor down to the current department, joined
     * with "-"; for C under B under level-1 A the helper collects [C, B, A], the reverse gives [A,
     * B, C] and the result is "A-B-C".
     */
    public static final AbstractFunction CURRENT_DEPT_NAME_DETAIL = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String currentDept = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                List<String> list = new ArrayList<String>();
                deptDeptNameDetail(list,currentUser.getCurrentDepart());
                // The helper adds names from the current department upward, so the list must be
                // reversed to put the top level first.
                Collections.reverse(list);
                // With no current department the helper adds nothing, the list is empty and the
                // join yields "".
                currentDept = StringUtils.join(list, "-");
            }
            return currentDept;
        }

        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Recursively appends dept's name and then its ancestors' names, stopping at a level-1
     * organization or one flagged as a unit (getIsUnit() == 1), which is still added before
     * stopping.
     */
    private static void deptDeptNameDetail(List<String> list, Orginization dept) {
        if ( dept != null ) {
            list.add(dept.getOrgName());
            if ( 1 != dept.getOrgLevel() && 1 != dept.getIsUnit()) {
                // Each step up the tree costs one query on G_ORGANIZE, keyed by the department's
                // fid as the parent id.
                Sql sql = new Sql("SELECT * FROM G_ORGANIZE WHERE ID=?");
                sql.getParameters().add(new Parameter("ID",dept.getFid()));
                Orginization parentDept = DataTableKit.parseFirstObject(DBManager.getDataTable(sql),Orginization.class);
                // When the parent lookup yields null, the next call's null check adds nothing and
                // the chain ends there.
                deptDeptNameDetail(list,parentDept);
            }
        }
    }
    
    /**
     * Returns the id of the user's current department, or "" when there is no User or no current
     * department.
     */
    public static final AbstractFunction CURRENT_DEPT_ID = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String currentDeptId = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                Orginization dept = currentUser.getCurrentDepart();
                if ( dept != null ) {
                    currentDeptId = dept.getId();
                }
            }
            return currentDeptId;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    
    /**
     * Returns the user's context unit id from getContextUnit, or "" when no User is in session.
     */
    public static final AbstractFunction CURRENT_UNIT_ID = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String currentUnitId = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                currentUnitId = currentUser.getContextUnit();
            }
            return currentUnitId;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Returns a JSON object describing the session user for a user-select control: TEXT is the
     * name, VALUE the id and SCHEMA "PERSON_TYPE::id" built from UserSelectConst; with no User the
     * object is empty.
     */
    public static final AbstractFunction USER_DETAIL = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            JSONObject detail = new JSONObject();
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                detail.put(ControlValueEntry.TEXT.toString(), currentUser.getUserName());
                detail.put(ControlValueEntry.VALUE.toString(), currentUser.getId());
                detail.put(ControlValueEntry.SCHEMA.toString(), UserSelectConst.PERSON_TYPE + "::"
                        + currentUser.getId());
            }
            return detail;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };

    /**
     * Like USER_DETAIL but for the context unit: TEXT from getContextUnitName, VALUE from
     * getContextUnit, and SCHEMA prefixed with UserSelectConst.ORG_TYPE.
     */
    public static final AbstractFunction CURRENT_UNIT_CHOICE = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            JSONObject detail = new JSONObject();
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                detail.put(ControlValueEntry.TEXT.toString(), currentUser.getContextUnitName());
                detail.put(ControlValueEntry.VALUE.toString(), currentUser.getContextUnit());
                detail.put(ControlValueEntry.SCHEMA.toString(), UserSelectConst.ORG_TYPE + "::"
                        + currentUser.getContextUnit());
            }
            return detail;
        }

        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    
    /**
     * Describes the user's context department; the SCHEMA entry is DEPARTMENT_TYPE followed by
     * "::" and getContextDeptId.
     */
    public static final AbstractFunction USER_DEPT_DETAIL = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            JSONObject detail = new JSONObject();
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                detail.put(ControlValueEntry.TEXT.toString(), currentUser.getContextDeptName());
                detail.put(ControlValueEntry.VALUE.toString(), currentUser.getContextDeptId());
                detail.put(ControlValueEntry.SCHEMA.toString(), UserSelectConst.DEPARTMENT_TYPE + "::"
                        + currentUser.getContextDeptId());
            }
            return detail;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };

    /**
     * Describes the user's level-1 organization with its name and id; the SCHEMA entry uses the
     * DEPARTMENT_TYPE prefix.
     */
    public static final AbstractFunction USER_ORG_LV1_DETAIL = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            JSONObject detail = new JSONObject();
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                detail.put(ControlValueEntry.TEXT.toString(), currentUser.getOrgNameLV1());
                detail.put(ControlValueEntry.VALUE.toString(), currentUser.getOrgIdLV1());
                detail.put(ControlValueEntry.SCHEMA.toString(), UserSelectConst.DEPARTMENT_TYPE + "::"
                        + currentUser.getOrgIdLV1());
            }
            return detail;
        }

        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Differs from CURRENT_UNIT_CHOICE in reading getContextUnitId instead of getContextUnit and
     * in using the DEPARTMENT_TYPE prefix rather than ORG_TYPE in SCHEMA.
     */
    public static final AbstractFunction USER_UNIT = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            JSONObject detail = new JSONObject();
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                detail.put(ControlValueEntry.TEXT.toString(), currentUser.getContextUnitName());
                detail.put(ControlValueEntry.VALUE.toString(), currentUser.getContextUnitId());
                detail.put(ControlValueEntry.SCHEMA.toString(), UserSelectConst.DEPARTMENT_TYPE + "::"
                        + currentUser.getContextUnitId());
            }
            return detail;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Returns the id of the user's level-1 organization, or "" when no User is in session.
     */
    public static final AbstractFunction USER_ORG_LV1 = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String orgLV1 = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                orgLV1 = currentUser.getOrgIdLV1();
            }
            return orgLV1;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    

    /**
     * Returns the user's organization name at the level given by the one argument; any other
     * argument count, an empty level or a level that does not parse gives "".
     */
    public static final AbstractFunction USER_ORG_LV = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String orgLV = "";
            if (args != null && args.size() == 1) {
                // The level is taken from the argument's toString() text and then parsed as a
                // number.
                String level = args.get(0).toString();
                if (StringUtil.hasLength(level)) {
                    try {
                        // Parsing as a double and then taking intValue truncates, so "2" and "2.7"
                        // both ask for level 2; text such as "abc" throws NumberFormatException,
                        // which the catch below swallows, leaving "".
                        Double iLevel = Double.parseDouble(level);
                        if (iLevel != null) {
                            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
                            if (user != null && user instanceof User) {
                                User currentUser = (User) user;
                                orgLV = currentUser.getOrgNameLevel(iLevel.intValue());
                            }
                        }
                    } catch (Exception e) {
                    }
                    
                }
            }
            return orgLV;
        }

        public boolean isNaturalFunction() {
            return false;
        }
    };

    /**
     * Returns the user's current unit name from getCurrentUnitName, or "" when no User is in
     * session.
     */
    public static final AbstractFunction CURRENT_UNIT_NAME = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String currentUnitName = "";
            Object user = ExprUtils.getSessionValue(getScope(), "session", WebConstants.LOCAL_CLIENT_USER);
            if ( user != null && user instanceof User ) {
                User currentUser = (User) user;
                currentUnitName = currentUser.getCurrentUnitName();
            }
            return currentUnitName;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Uses the single argument as a key into the request dictionary to get a module id, then
     * returns that module's MODULE_NAME from G_MODULE.
     */
    public static final AbstractFunction MODULE_NAME_FN = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String moduleName = "";
            if ( args != null && args.size() == 1 ) {
                Object mIdObj = ExprUtils.getDictionaryValue(getScope(), "dict", args.get(0));
                // A missing dictionary value, an empty id or an argument count other than one
                // skips the query and returns "".
                if ( mIdObj != null ) {
                    String mId = mIdObj.toString();
                    if ( StringUtil.hasLength(mId) ) {
                        Sql sql = new Sql("select MODULE_NAME from G_MODULE where ID = ? ");
                        // The id is always bound as VARCHAR, not spliced into the SQL text.
                        sql.getParameters().add(new Parameter("ID", mId, Types.VARCHAR));
                        moduleName = DBManager.getFieldStringValue(sql);
                    }
                }
            }
            return moduleName;
        }

        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    
    /**
     * Returns today's date as text in ExprConstants.DATE_FORMAT, read through get() the same way
     * as DATE_TIME_FORMAT below.
     */
    public static final AbstractFunction NOW = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            return ExprConstants.DATE_FORMAT.get().format(new Date());
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    public static final AbstractFunction DATETIME = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            // DATE_TIME_FORMAT, like DATE_FORMAT, is a formatter per thread read through get().
            return ExprConstants.DATE_TIME_FORMAT.get().format(new Date());
        }

        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Adds one day through Calendar so month and year boundaries roll over; the last day of a
     * month becomes the first day of the next.
     */
    public static final AbstractFunction TOMORROW = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            Date date = new Date();
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTime(date);
        	calendar.add(Calendar.DATE, 1);
        	date = calendar.getTime();
            return ExprConstants.DATE_FORMAT.get().format(date);
        }

        public boolean isNaturalFunction() {
            return false;
        }
    };    
    
    /**
     * map搜索
     */
    public static final AbstractFunction MAP = new AbstractFunction() {
        // Looks the first argument up in the scope's "map"; at least one argument is required,
        // since an empty list makes args.get(0) throw.
        public Object eval(List<Expression> args) {
            return ExprUtils.getMapValue(getScope(), "map", args.get(0));
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * request取值
     */
    public static final AbstractFunction REQUEST = new AbstractFunction() {
        // Reads the first argument as a key from the scope's "dict", exactly the same lookup that
        // DICT performs.
        public Object eval(List<Expression> args) {
            return ExprUtils.getDictionaryValue(getScope(), "dict", args.get(0));
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * session取值
     */
    public static final AbstractFunction SESSION = new AbstractFunction() {
        // Reads the first argument as a key from the scope's "session"; the user functions above
        // use the same call with LOCAL_CLIENT_USER as the key.
        public Object eval(List<Expression> args) {
            return ExprUtils.getSessionValue(getScope(), "session", args.get(0));
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    
    /**
     * Same lookup as REQUEST: the first argument is a key into the scope's "dict".
     */
    public static final AbstractFunction DICT = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            return ExprUtils.getDictionaryValue(getScope(), "dict", args.get(0));
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Returns today's date, followed by a space and the value configured under SYS-TIME-0004 when
     * that value is non-empty; otherwise the date alone.
     */
    public static final AbstractFunction OFF_DUTY_TIME = new AbstractFunction() {
        public Object eval(List<Expression> args) {
            String now = ExprConstants.DATE_FORMAT.get().format(new Date());
            String time = SuperKit.getStringFromDBConfig("SYS-TIME-0004");
            if ( StringUtil.hasLength(time) ) {
                now += " " + time;
            }
            return now;
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Expects an argument of the form TABLE.FIELD and returns the maximum from
     * queryMaxValueByDataBase, filtered by the "where" attribute of the function's condition; any
     * other shape returns "".
     */
    public static final AbstractFunction MAX = new AbstractFunction() {
        public Object eval(List<Expression> args) {
        	String exp = args.get(0).toString();
        	ParameterCollection parameters = new ParameterCollection();
        	// The where template has its [key] placeholders turned into ? by parse, which adds the
        	// matching parameters to the collection passed on to the query.
        	String where = getFidByDict(getScope(), getCondition(), "where", parameters);
        	// indexOf > 0 requires a dot that is not the first character, so ".FIELD" and "TABLE"
        	// both fall through to "".
        	if (exp.indexOf(ExprConstants.DOT) > 0) {
        		String[] metadata = exp.split(ExprConstants.DOT_SPLIT);
        		// Exactly two parts are accepted, so "A.B.C" splits into three and returns "".
        		if (metadata != null && metadata.length == 2) {
        			return ExprUtils.queryMaxValueByDataBase(metadata[0], metadata[1], where, parameters);
        		}
        	}
            return "";
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Reads attrs[key] as a clause template and, when non-empty, rewrites it with the request
     * dictionary; returns null when attrs is null or the key is absent, and an empty template
     * unchanged.
     */
    private static String getFidByDict(Scope scope, JSONObject attrs, String key, ParameterCollection parameters) {
    	String pid = null;
        if ( attrs != null) {
        	pid = attrs.getString(key);
            if( StringUtil.hasLength(pid)) {
	            IContextDictionary dict = ExprUtils.getScopeDictionary(scope, "dict");
	            pid = parse(dict, pid, parameters);
            }
        }
        return pid;
    }

    /**
     * Replaces each [word] placeholder in str with ? and appends one parameter per match in match
     * order; for "FID=[pk] AND T=[t]" with pk "123" and no t it returns "FID=? AND T=?" with pk as
     * NUMERIC "123" and t as VARCHAR "".
     */
    private static String parse(IContextDictionary dictionary, String str, ParameterCollection parameters) {  
    	Pattern pattern = Pattern.compile("\\[(\\w+)\\]", Pattern.CASE_INSENSITIVE);  
    	Matcher matcher = pattern.matcher(str);  
      
    	// The matcher keeps scanning the original text, so a placeholder used twice is matched
    	// twice and adds two parameters, which lines up with the two ? marks the first replace
    	// already produced.
    	while (matcher.find()) {  
    		String key = matcher.group(1);  
    		if (dictionary.containsKey(key)) {  
    			String target = dictionary.getString(key);  
    			//判断是否字符串和数字，插入参数
    			boolean numeric = target != null && target.matches("[0-9]+");
    			if(!numeric){
    				parameters.add(new Parameter(key, target , Types.VARCHAR));  
    			} else {
    				parameters.add(new Parameter(key, target , Types.NUMERIC)); 
    			}
    			str = str.replace("[" + key + "]", "?");  
    		} else {
    		    // A key missing from the dictionary still becomes ? with an empty VARCHAR
    		    // parameter, so the count of ? marks always equals the count of parameters.
    		    str = str.replace("[" + key + "]", "?");
    		    parameters.add(new Parameter(key, "", Types.VARCHAR));  
            }
     	}
    	
    	return str;  
    }
    
    /**
     * Reads the "fid" template from the condition, rewrites it with parse, and for a TABLE.FIELD
     * argument returns queryStepValueByDataBase; unlike MAX it returns null, not "", when the
     * template is empty or the argument has the wrong shape.
     */
    public static final Function STEP = new AbstractFunction() {
        public Object eval(List<Expression> args) {
        	String exp = args.get(0).toString();
        	ParameterCollection parameters = new ParameterCollection();
        	String pid = getFidByDict(getScope(), getCondition(), "fid", parameters);
        	if (StringUtil.hasLength(pid) && exp.indexOf(ExprConstants.DOT) > 0) {
        		String[] metadata = exp.split(ExprConstants.DOT_SPLIT);
        		if (metadata != null && metadata.length == 2) {
        			return ExprUtils.queryStepValueByDataBase(metadata[0], metadata[1], pid, parameters);
        		}
        	}
            return null;
        }

        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Same inputs and checks as STEP, but the value comes from getStepValueByDataBaseFid.
     */
    public static final Function FID_STEP = new AbstractFunction() {
        public Object eval(List<Expression> args) {
        	String exp = args.get(0).toString();
        	ParameterCollection parameters = new ParameterCollection();
        	String pid = getFidByDict(getScope(), getCondition(), "fid", parameters);
        	if (StringUtil.hasLength(pid) && exp.indexOf(ExprConstants.DOT) > 0) {
        		String[] metadata = exp.split(ExprConstants.DOT_SPLIT);
        		if (metadata != null && metadata.length == 2) {
        			return ExprUtils.getStepValueByDataBaseFid(metadata[0], metadata[1], pid, parameters);
        		}
        	}
            return null;
        }

        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Returns one more than the count of g_userinfo rows with rowstate above -1, so five such rows
     * give 6; the arguments are not read.
     */
    public static final AbstractFunction GETMAXUSERORDER = new AbstractFunction() {
        public Object eval(List<Expression> args) {
        	Sql sql = new Sql("select count(1)+1 from g_userinfo where rowstate>-1");
        	return DBManager.getFieldLongValue(sql);
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * 计算当前到前一年或者前一月或者前一周得时间段
     */
    public static final AbstractFunction TIME_BETWEEN = new AbstractFunction() {
        // Returns a range "start - end" formatted by DateFormatUtil.formatDate; with no arguments
        // or an unknown type both ends are today.
        public Object eval(List<Expression> args) {
        	Calendar current = Calendar.getInstance();
        	// end is captured before current is shifted, so every branch below moves only the
        	// start; for "month" the start becomes the same day one month earlier.
        	String end = DateFormatUtil.formatDate(current.getTime());
        	boolean afterToday = false;
        	if(args!=null&&args.size()>0){
        		String typeValue = args.get(0).toString();
        		if("year".equalsIgnoreCase(typeValue)){
        			 current.add(Calendar.YEAR, -1);
        		}else if("month".equalsIgnoreCase(typeValue)){
        			 current.add(Calendar.MONTH, -1);
        		} else if("week".equalsIgnoreCase(typeValue)){
        			// Subtracting one WEEK_OF_MONTH moves the calendar back seven days.
        			current.add(Calendar.WEEK_OF_MONTH, -1);
	       		} else if("thisYear".equalsIgnoreCase(typeValue)){
	       			// Setting month 0 and day 1 moves the start to the first day of the current
	       			// year.
	       			current.set(Calendar.MONTH, 0); 
	       			current.set(Calendar.DAY_OF_MONTH, 1); 
	    		} else if("afterToday".equalsIgnoreCase(typeValue)){
	    			afterToday=true;
	    		} else if("tomorrow".equalsIgnoreCase(typeValue)){
	    			current.add(Calendar.DATE, 1);
	    			String tomorrow = DateFormatUtil.formatDate(current.getTime());
	    			// This branch returns early with tomorrow at both ends, skipping the start and
	    			// end logic below.
	    			return tomorrow + " - " + tomorrow;
	    		}
        	}
        	String start = DateFormatUtil.formatDate(current.getTime());
        	if(afterToday){
        		// afterToday ignores start and pairs today with a fixed far end date.
        		return end + " - " + "2050-12-31";
        	}else{
        		return start + " - " + end;
        	}
        }
        
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Returns the "businessData" entry of the scope map as a BusinessDataEntity, or null when
     * there is no such key; an entry of another type makes the cast throw ClassCastException.
     */
    private static BusinessDataEntity getBusinessDataFromScope(Scope scope){
    	Map<String, ?> contextMap = ExprUtils.getScopeMap(scope, "map");
    	BusinessDataEntity businessData = null;
    	if(contextMap.containsKey("businessData")){
    		businessData = (BusinessDataEntity)contextMap.get("businessData");
    	}
    	return businessData;
    }
    
    /**
     * Evaluates the argument expression as arithmetic over business data fields and returns the
     * result's toString, or "" when the scope holds no business data.
     */
    public static final AbstractFunction SUM_EXPR = new AbstractFunction() {
        public Object eval(List<Expression> args) {  
        	Expression expression = args.get(0);
        	BusinessDataEntity businessData = getBusinessDataFromScope(getScope());
        	String expressValues = "";
        	if(businessData!=null){
        		expressValues = calculate(expression, businessData).toString();
        	}
        	return expressValues;
        }

        // Recursively computes a BigDecimal: a Constant is read as a field key, a BinaryOperation
        // combines its two evaluated sides, and anything else counts as 0.
        public BigDecimal calculate(Expression expression, BusinessDataEntity businessData) {
			if(expression instanceof Constant){
				String metaKey = expression.toString();
				// DOT_SPLIT is the regex \. so the key splits on a literal dot.
				// For example, "rows.amount" gives ["rows", "amount"], and "amount" gives
				// ["amount"].
				String[] expressionArray = metaKey.split(ExprConstants.DOT_SPLIT);
				BigDecimal metaValue = new BigDecimal(0);
				// A one-part key reads a main field; a value that does not parse stays 0 because
				// the exception is swallowed.
				if(expressionArray.length==1){
					String metaValueString = businessData.getMetaDataEntityValue(expressionArray[0]);
					if(StringUtil.hasLength(metaValueString)){
						try{
							metaValue = new BigDecimal(metaValueString);
						} catch(Exception e){
							
						}
					}
				}else if(expressionArray.length==2){
					// A two-part key sums the named column over every sub row of the area; rows
					// 10, 20 and "x" give 30, since the unparseable row is skipped, and a key with
					// three or more parts gives 0.
					List<SubRowMetaDataEntity> subRows = businessData.getAreaMultRows(expressionArray[0]);
					if(subRows!=null&&subRows.size()>0){
						for(SubRowMetaDataEntity subRow : subRows){
							Object val = subRow.getMetaData(expressionArray[1]).getDataValue("value");
							if(val!=null){
								try{
									BigDecimal curValue = new BigDecimal(val.toString());
									if(curValue!=null){
										metaValue = metaValue.add(curValue);
									}
								} catch(Exception e){
									
								}
							}
						}
					}
				}
				return metaValue;
			}else if(expression instanceof BinaryOperation){
				BinaryOperation binaryOperation = (BinaryOperation)expression;
				BinaryOperation.Op op = binaryOperation.getOp();
				// Both sides are evaluated before the operator is checked, so field lookups run
				// even for operators that end up returning 0.
				BigDecimal left = calculate(binaryOperation.getLeft(),businessData);
				BigDecimal right = calculate(binaryOperation.getRight(),businessData);
				switch(op) {
					case ADD:
						return left.add(right);
					case SUBTRACT:
						return left.subtract(right);
					case MULTIPLY:
						return left.multiply(right);
					case DIVIDE:
						// DECIMAL64 rounds to 16 significant digits, so 1 / 3 gives
						// 0.3333333333333333; a zero divisor throws ArithmeticException.
						return left.divide(right, MathContext.DECIMAL64);
				}
			}
			// Reached for expression types other than Constant and BinaryOperation, and for
			// operators the switch does not list.
			return new BigDecimal(0);
		}

		@Override
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Returns the average of one sub-row column named by an AREA.FIELD argument as text, or ""
     * when the scope has no business data.
     */
    public static final AbstractFunction AVG_EXPR = new AbstractFunction() {
        public Object eval(List<Expression> args) {
        	Expression expression = args.get(0);
        	BusinessDataEntity businessData = getBusinessDataFromScope(getScope());
        	String expressValues = "";
        	if(businessData!=null){
        		expressValues = calculateAvgExpr(expression, businessData).toString();
        	}
        	return expressValues;
        }

		public BigDecimal calculateAvgExpr(Expression expression,
				BusinessDataEntity businessData) {
			BigDecimal metaValue = new BigDecimal(0);
			// Only a Constant with exactly two parts is averaged; any other expression or key
			// shape returns 0.
			if(expression instanceof Constant){
				String metaKey = expression.toString();
				String[] expressionArray = metaKey.split(ExprConstants.DOT_SPLIT);
				if(expressionArray.length==2){
					List<SubRowMetaDataEntity> subRows = businessData.getAreaMultRows(expressionArray[0]);
					if(subRows!=null&&subRows.size()>0){
						String key = expressionArray[1];
						for(SubRowMetaDataEntity subRow : subRows){
							Object val = subRow.getMetaData(key).getDataValue("value");
							if(val!=null){
								try{
									BigDecimal curValue = new BigDecimal(val.toString());
									if(curValue!=null){
										metaValue = metaValue.add(curValue);
									}
								} catch(Exception e){
									
								}
							}
						}
						// The divisor is the full row count, including rows whose value was null
						// or did not parse, so 10, 20 and null give 30 / 3 = 10; the size check
						// above keeps the divisor non-zero.
						metaValue = metaValue.divide(new BigDecimal(subRows.size()), MathContext.DECIMAL64);
					}
				}
			}
			return metaValue;
		}

		@Override
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Returns the largest value of one sub-row column named by an AREA.FIELD argument, or "" when
     * there is no business data or no value parses.
     */
    public static final AbstractFunction MAX_EXPR = new AbstractFunction() {
        public Object eval(List<Expression> args) {  
        	Expression expression = args.get(0);
        	BusinessDataEntity businessData = getBusinessDataFromScope(getScope());
        	String expressValues = "";
        	if(businessData!=null){
        		BigDecimal bigDecimal = calculateMaxExpr(expression, businessData);
        		if(bigDecimal!=null){
        			expressValues = bigDecimal.toString();
        		}
        	}
        	return expressValues;
        }

		public BigDecimal calculateMaxExpr(Expression expression,
				BusinessDataEntity businessData) {
			// maxValue stays null until a value parses, which is how eval tells "no values" apart
			// from a real maximum.
			BigDecimal maxValue = null;
			if(expression instanceof Constant){
				String metaKey = expression.toString();
				String[] expressionArray = metaKey.split(ExprConstants.DOT_SPLIT);
				if(expressionArray.length==2){
					List<SubRowMetaDataEntity> subRows = businessData.getAreaMultRows(expressionArray[0]);
					if(subRows!=null&&subRows.size()>0){
						String key = expressionArray[1];
						for(SubRowMetaDataEntity subRow : subRows){
							Object val = subRow.getMetaData(key).getDataValue("value");
							if(val!=null){
								try{
									BigDecimal curValue = new BigDecimal(val.toString());
									if(curValue!=null){
										// The first parsed value seeds the maximum and continue
										// skips the comparison for it.
										if(maxValue==null){
											maxValue = curValue;
											continue;
										}else if(maxValue.subtract(curValue).doubleValue()<0){
											maxValue = curValue;
										}
									}
								} catch(Exception e){
									
								}
							}
						}
					}
				}
			}
			return maxValue;
		}

		@Override
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Mirror of MAX_EXPR returning the smallest parsed value of the column, or "" when none
     * parses.
     */
    public static final AbstractFunction MIN_EXPR = new AbstractFunction() {
        public Object eval(List<Expression> args) {  
        	Expression expression = args.get(0);
        	BusinessDataEntity businessData = getBusinessDataFromScope(getScope());
        	String expressValues = "";
        	if(businessData!=null){
        		BigDecimal bigDecimal = calculateMinExpr(expression, businessData);
        		if(bigDecimal!=null){
        			expressValues = bigDecimal.toString();
        		}
        	}
        	return expressValues;
        }

		public BigDecimal calculateMinExpr(Expression expression,
				BusinessDataEntity businessData) {
			BigDecimal minValue = null;
			if(expression instanceof Constant){
				String metaKey = expression.toString();
				String[] expressionArray = metaKey.split(ExprConstants.DOT_SPLIT);
				if(expressionArray.length==2){
					List<SubRowMetaDataEntity> subRows = businessData.getAreaMultRows(expressionArray[0]);
					if(subRows!=null&&subRows.size()>0){
						String key = expressionArray[1];
						for(SubRowMetaDataEntity subRow : subRows){
							Object val = subRow.getMetaData(key).getDataValue("value");
							if(val!=null){
								try{
									BigDecimal curValue = new BigDecimal(val.toString());
									if(curValue!=null){
										// The first parsed value seeds the minimum; later values
										// replace it only when strictly smaller.
										if(minValue==null){
											minValue = curValue;
											continue;
										}else if(minValue.subtract(curValue).doubleValue()>0){
											minValue = curValue;
										}
									}
								} catch(Exception e){
									
								}
							}
						}
					}
				}
			}
			return minValue;
		}

		@Override
        public boolean isNaturalFunction() {
            return false;
        }
    };
    
    /**
     * Evaluates every argument in order and appends each result; no arguments give an empty
     * buffer, and a null result is appended as the text "null".
     */
    public static final AbstractFunction CONCAT_EXPR = new AbstractFunction() {
        public Object eval(List<Expression> args) {  
        	StringBuffer values = new StringBuffer();
        	for(Expression arg : args){
        		values.append(arg.evaluate());
        	}
        	
        	// The StringBuffer itself is returned, not a String, so callers get the buffer object.
        	return values;
        }

		@Override
        public boolean isNaturalFunction() {
            return false;
        }
    };
}
