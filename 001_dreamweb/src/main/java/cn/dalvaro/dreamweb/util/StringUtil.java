/*
 * Collects static string helpers built on commons-lang3 StringUtils. They cover null-safe trimming
 * and conversion, date formatting and parsing, wildcard and comma-list matching, quote escaping,
 * size and URL formatting, and classpath file reading. The largest part expands bracketed tokens
 * such as [key] in an expression. Each token is filled from a parameter map, from rows of a
 * business data entity, or from the current date. Tokens starting with user. are filled by calling
 * getters or named methods on a User through reflection. Unit-scoped cache keys take the unit from
 * the thread's DataBaseContext and fall back to the root unit id.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.control.util.ControlHelper;
import cn.dalvaro.p1000.module.database.context.DataBaseContext;
import cn.dalvaro.p1000.module.metadata.constant.FieldType;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.FormatEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.data.DataRow;
import xsf.util.DateHelper;

/**
 * Extends StringUtils so its static checks (isEmpty, isNotBlank and others) can be called here
 * without qualification.
 */
public class StringUtil extends org.apache.commons.lang3.StringUtils {
	private static Logger logger = LoggerFactory.getLogger(StringUtil.class);

	public final static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public final static String STR_COMMA=",";
	private StringUtil() {

	}

	/**
	 * Null becomes the empty string rather than null, so callers can chain string calls on the
	 * result.
	 */
	public static String trim(String str) {
		if (str != null) {
			return str.trim();
		}
		return "";
	}

	/**
	 * Besides null, any object whose toString() is the literal text "null" also yields "", so a
	 * stored "null" string and a real null look the same to callers.
	 */
	public static String nullToEmpty(Object obj) {
		if (obj == null || "null".equals(obj.toString())) {
			return "";
		}
		return obj.toString();
	}

	/**
	 * 获取异常堆栈字符串
	 *
	 * @param tr 异常
	 * @return 堆栈字符串，遇到UnknownHostException时返回空字符串
	 */
	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}

		// Walks the whole cause chain, not only the top exception; if any link is an
		// UnknownHostException, the trace is suppressed and "" is returned.
		for (Throwable t = tr; t != null; t = t.getCause()) {
			if (t instanceof UnknownHostException) {
				return "";
			}
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * 为字符串替换指定字符串
	 * 
	 * @param content 源字符串
	 * @param target  目标被替换的字符串
	 * @param source  替换成的字符串
	 */
	public static String replace(String content, String target, String source) {
		// Blank content or target returns content unchanged; otherwise every occurrence is
		// replaced, unlike the StringBuilder overload below, which replaces only the first.
		if (isNotBlank(content) && isNotBlank(target)) {
			content = content.replace(target, source);
		}
		return content;
	}

	/**
	 * 为Builder替换第一个目标字符串
	 * 
	 * @param content Builder
	 * @param target  目标被替换的字符串
	 * @param source  替换成的字符串
	 */
	public static void replace(StringBuilder content, String target, String source) {
		if (content == null || target == null || target.length() == 0) {
			return;
		}

		// Only the first match is replaced, in place; e.g. "a-b-c" with target "-" and source "+"
		// becomes "a+b-c".
		int startIndex = content.indexOf(target);
		if (startIndex >= 0) {
			int endIndex = startIndex + target.length();
			content.replace(startIndex, endIndex, source);
		}
	}

	/**
	 * 将日期转为字符串
	 * 
	 * @param date 源日期
	 * @return 日期字符串
	 */
	public static String date2String(Date date) {
		// A new SimpleDateFormat is built per call, since instances are not thread-safe and cannot
		// be shared across concurrent callers.
		return new SimpleDateFormat(TIME_FORMAT).format(date);
	}

	/**
	 * 获取当前系统日期
	 * 
	 * @return 当前系统字符串日期
	 */
	public static String getToday() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 格式化时间
	 */
	public static String format(String datetime, String format) {
		// Parses the text via ValueUtil.getDate, reformats it with the given pattern, and turns a
		// null result into "".
		Date dateObj = ValueUtil.getDate(datetime);
		return StringUtil.nullToEmpty(DateHelper.format(dateObj, format));
	}

	/**
	 * 将字符串日期转为日期
	 * 
	 * @param datetime 字符串日期
	 * @return 源日期，解析失败时为null
	 */
	public static Date str2date(String datetime) {
		Date date = null;
		try {
			// Input must match yyyy-MM-dd HH:mm:ss; a parse error or null input is logged at debug
			// level and null is returned.
			date = new SimpleDateFormat(TIME_FORMAT).parse(datetime);
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}
		return date;
	}

	/**
	 * Replaces each {key} placeholder with the JSON value for that key; e.g. "Hi {n}" with
	 * {"n":"Li"} gives "Hi Li". Placeholders whose key is not in the object stay in place, and a
	 * null object returns the pattern unchanged.
	 */
	public static String format(String patternString, JSONObject paramObject) {
		if (paramObject != null) {
			Set<String> keySet = paramObject.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String key = it.next();
				String content = JSONUtil.getString(paramObject, key);
				patternString = patternString.replace("{" + key + "}", content);
			}
		}
		return patternString;
	}

	public static boolean hasLength(StringBuilder builder) {
		return (builder != null && builder.length() > 0);
	}

	public static boolean hasLength(String str) {
		return (str != null && str.length() > 0);
	}

	public static String getColumnValue(FieldType fieldType, String columnName, DataRow dataRow) {
		return getColumnValue(fieldType, columnName, dataRow, null);
	}

	/**
	 * Reads the column as text. Only DATE and DATETIME fields with a non-empty value and a
	 * readable date are reformatted; every other case returns the raw string, which may be null or
	 * empty.
	 */
	public static String getColumnValue(FieldType fieldType, String columnName, DataRow dataRow, FormatEntity format) {
		String columnValue = dataRow.getString(columnName);
		if (!StringUtils.isEmpty(columnValue)) {
			// 如果类型为日期
			if (fieldType == FieldType.DATE || fieldType == FieldType.DATETIME) {
				// 获取日期值
				Date currentDate = dataRow.getDate(columnName);
				if (currentDate != null) {
					// 获取格式
					String dateFormat = null;
					if (format != null) {
						dateFormat = format.getValue();
					}
					// With no format entity or no format value, DATE uses yyyy-MM-dd and DATETIME
					// uses yyyy-MM-dd HH:mm; a given format is first translated by
					// ControlHelper.getDateTimeDataFormat.
					if (dateFormat == null) {
						dateFormat = fieldType == FieldType.DATE ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
					} else {
						dateFormat = ControlHelper.getDateTimeDataFormat(dateFormat);
					}
					// 格式化日期
					columnValue = DateFormatUtil.format(currentDate, dateFormat);
				}
			}
		}
		return columnValue;
	}

	/**
	 * 通配符表达式匹配（? 匹配单个字符，* 匹配任意字符串）
	 * 
	 * @param s 字符串
	 * @param p 表达式
	 */
	public static boolean isMatch(String s, String p) {
		// Greedy wildcard match with backtracking to the last star: starIndex remembers the last *
		// in p, and iIndex the position in s where that star began matching. Example: s="abcd",
		// p="a*d". The a matches a and the * is recorded with iIndex=1. Then b and c each fail
		// against d, so i moves to 2 and then 3. Finally d matches and j reaches the end, so the
		// result is true.
		int i = 0, j = 0, starIndex = -1, iIndex = -1;

		while (i < s.length()) {
			if (j < p.length() && (p.charAt(j) == '?' || p.charAt(j) == s.charAt(i))) {
				++i;
				++j;
			} else if (j < p.length() && p.charAt(j) == '*') {
				starIndex = j;
				iIndex = i;
				j++;
			} else if (starIndex != -1) {
				// On a mismatch after a *, the star absorbs one more character of s and the rest
				// of the pattern is retried from just after the star.
				j = starIndex + 1;
				i = iIndex + 1;
				iIndex++;

			} else {
				return false;
			}
		}
		// Trailing stars match the empty remainder of s; any other leftover in the pattern means
		// no match.
		while (j < p.length() && p.charAt(j) == '*')
			++j;
		return j == p.length();
	}

	/**
	 * Prefixes the key with the unit key and a dash, e.g. unit "u1" and key "cache" give
	 * "u1-cache"; the key stays unchanged only if no unit key is found.
	 */
	public static String getUnitRedisKey(String key) {
		String unitKey = getUnitKey();
		if (hasLength(unitKey)) {
			key = unitKey + "-" + key;
		}
		return key;
	}

	/**
	 * Reads the unit key from the DataBaseContext returned by DataBaseContext.get(); with no
	 * context the result is "".
	 */
	public static String getContextUnitKey() {
		String unitKey = "";
		DataBaseContext context = DataBaseContext.get();
		if (context != null) {
			unitKey = context.getUnitKey();
		}
		return unitKey;
	}

	/**
	 * Falls back to the root unit id when the context gives an empty unit key.
	 */
	public static String getUnitKey() {
		String unitKey = getContextUnitKey();
		if (isEmpty(unitKey)) {
			unitKey = SuperKit.getRootUnitId();
		}
		return unitKey;
	}

	/**
	 * Ensures a leading and a trailing comma, so a list can be searched for ",x,"; e.g. "a,b"
	 * becomes ",a,b,". str must not be null.
	 */
	public static String addComma(String str) {
		if (!str.startsWith(",")) {
			str = ","+str;
		}
		if(!str.endsWith(",")) {
			str = str + ",";
		}
		return str;
	}
	/**
	 * 获取map中的所有key并且以逗号拼接起来
	 * @param keys 所有key的集合
	 * @return 逗号拼接字符串
	 */
	public static String getMapKeys(Set<String> keys) {
		// Joins the keys with commas in the set's iteration order; an empty set gives "".
		String res = "";
		for(String key : keys) {
			if(isEmpty(res)) {
				res = key;
			}else {
				res = res + "," +key;
			}
		}
		return res;
	}

	/**
	 * 针对以逗号分隔的字符串，与字符串包含逻辑判断
	 * @param source 逗号分隔的字符串
	 * @param target 目标字符串
	 */
	public static boolean hasContain(String source, String target) {
		//不会多余的切割字符串以增加程序消耗
		if(isNotEmpty(source) && isNotEmpty(target)) {
			// Wrapping both sides in commas makes the test match whole items only. Source "a,bc"
			// with target "b" compares ",a,bc," against ",b," and returns false, while target "bc"
			// returns true.
			source = "," + source +  ",";
			target = "," + target +  ",";
			if(source.indexOf(target) >= 0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 将单双引号转义为实体
	 * @param content 含有特殊字符的字符串
	 * @return 转义后字符串
	 */
	public static String escape(String content) {
		if(isNotEmpty(content)) {
			// Ampersands are left as is, so unescape restores the input only if it held no literal
			// "&apos;" or "&quot;".
			content = content.replace("\'", "&apos;");
			content = content.replace("\"", "&quot;");
		}
		return content;
	}
	/**
	 * 逆向转义，获取真实内容
	 */
	public static String unescape(String content) {
		if(isNotEmpty(content)) {
			content = content.replace("&apos;", "\'");
			content = content.replace("&quot;", "\"");
		}
		return content;
	}

	/**
	 * 判断ip是否合法
	 * 
	 * @param addr
	 * @return boolean
	 */
	public static boolean isIP(String addr) {
		// addr must not be null; lengths outside 7 to 15 cannot hold a dotted IPv4 address and are
		// rejected before the regex runs.
		if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
			return false;
		}
		/**
		 * 判断IP格式和范围
		 */
		String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

		Pattern pat = Pattern.compile(rexp);

		Matcher mat = pat.matcher(addr);

		return mat.matches();
	}

	/**
	 * Parses with a caller-supplied token pattern and no sub-row.
	 */
	public static String parseMetadataExpr(String pattern, String expression, BusinessDataEntity entity,
			Map<String, Object> params) {
		return parseMetadata(pattern, expression, entity, null, params);
	}

	public static String parseMetadata(String expression, BusinessDataEntity entity, Map<String, Object> params) {
		return parseMetadata(expression, entity, null, params);
	}

	/**
	 * The default pattern matches any [..] group containing no closing bracket.
	 */
	public static String parseMetadata(String expression, BusinessDataEntity entity, SubRowMetaDataEntity subRow,
			Map<String, Object> params) {
		String pattern = "(\\[[^\\]]*\\])";
		return parseMetadata(pattern, expression, entity, subRow, params);
	}

	/**
	 * The matcher runs over the original expression, so every token it finds comes from the input.
	 * Each replacement uses String.replace, so all copies of the same token are replaced at once.
	 * Tokens that no branch resolves, such as a non-main key while a sub-row is given, stay in the
	 * text.
	 */
	public static String parseMetadata(String pattern, String expression, BusinessDataEntity entity,
			SubRowMetaDataEntity subRow, Map<String, Object> params) {
		// EXP_DEFAULT_VALUE in params overrides the text used for tokens when no entity is given.
		String emptyValue = ValueUtil.getString(params.getOrDefault("EXP_DEFAULT_VALUE", "-9999999999"));
		String beforeExp = expression;
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(expression);
		while (m.find()) {
			String groupValue = m.group();
			String key = groupValue.substring(1, groupValue.length() - 1); // 将 [] 去掉
			// An explicit parameter takes precedence over every other source; a null parameter
			// value becomes "".
			if (params.containsKey(key)) {
				String value = "";
				Object obj = params.get(key);
				if (obj != null) {
					value = String.valueOf(obj);
				}
				expression = expression.replace(m.group(), value);
			} else if ((!params.containsKey("LOCAL_CLINET_USER") && SuperKit.getSessionUser() == null)
					|| !key.startsWith("user.")) {
				// This branch handles any key without the user. prefix. It also handles user. keys
				// when neither a LOCAL_CLINET_USER parameter nor a session user exists, and those
				// are then looked up as metadata like any other key. A key listed in the sub-row's
				// metadata keys is read from that row first.
				if (subRow != null && subRow.getMetaDataKeys().contains(key)) {
					String value = ControlHelper.getDataValue(subRow, key);
					expression = expression.replace(groupValue, value);
				} else if ("now".equals(key)) {
					// [now] becomes the current date as formatted by DateFormatUtil.formatDate.
					expression = expression.replace(groupValue, DateFormatUtil.formatDate(new Date()));
				} else {
					if (entity != null) {
						// With a sub-row, only keys prefixed main. are looked up on the entity,
						// with the prefix removed; other keys are skipped and stay unreplaced.
						if (subRow != null) {
							if (key.startsWith("main.")) {
								key = key.substring("main.".length());
							} else {
								continue;
							}
						}
						String[] subList = key.split("\\.");
						// A three-part key area.metaId.field gathers that field from every row of
						// the named area and joins the non-empty values with commas. For example,
						// rows holding 3, an empty value and 5 give "3,5", and a missing area
						// gives "".
						if (subList != null && subList.length == 3) {
							String subKey = subList[0];
							String metaId = subList[1];
							String fieldName = subList[2];
							StringBuffer value = new StringBuffer();
							boolean first = true;
							List<SubRowMetaDataEntity> subDataRows = entity.getAreaMultRows(subKey);
							if (subDataRows != null && subDataRows.size() > 0) {
								for (SubRowMetaDataEntity subDataRow : subDataRows) {
									MetaDataEntity metaData = subDataRow.getMetaData(metaId);
									if (metaData != null) {
										Object metaDataObject = metaData.getDataValue(fieldName);
										if (metaDataObject != null) {
											String metaDataValue = metaDataObject.toString();
											if (hasLength(metaDataValue)) {
												if (!first) {
													value.append(",");
												}
												value.append(metaDataValue);
												first = false;
											}
										}
									}
								}
							}
							expression = expression.replace(groupValue, value.toString());

						} else {
							// Otherwise text after the first "|" is cut off and used when the
							// looked-up value is empty, and the rest splits at the first dot, with
							// the field defaulting to "value".
							String defaultValue = null;
							boolean hasDefaultValue = false;
							int index = key.indexOf("|");
							if (index > 0) {
								defaultValue = key.substring(index + 1);
								hasDefaultValue = true;
								key = key.substring(0, index);
							}
							String metaId = key;
							String fieldName = "value";
							index = key.indexOf(".");
							if (index > 0) {
								metaId = key.substring(0, index);
								fieldName = key.substring(index + 1);
							}
							// For example, key "amount.total|0" reads field total of metadata
							// amount and yields "0" when that value is empty; "amount" alone reads
							// its value field.
							String val = entity.getMetaDataEntityValue(metaId, fieldName);
							if (isEmpty(val) && hasDefaultValue) {
								val = defaultValue;
							}
							expression = expression.replace(groupValue, val);
						}
					} else {
						// Without an entity, every remaining token becomes emptyValue, which is
						// -9999999999 unless EXP_DEFAULT_VALUE says otherwise.
						expression = expression.replace(groupValue, emptyValue);
					}
				}
			} else {
				// A user passed in params takes precedence over the session user.
				User user = (User) params.get("LOCAL_CLINET_USER");
				if (user == null) {
					user = SuperKit.getSessionUser();
				}
				expression = processUserMethod(expression, user, groupValue);
			}
		}
		logger.info("js expression,转换前:" + beforeExp + ", 转换后:" + expression);
		return expression;
	}

	/**
	 * Replaces only user. tokens and leaves every other bracketed token untouched.
	 */
	public static String parseUser(String expression, User user) {
		String pattern = "(\\[[^\\]]*\\])";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(expression);
		while (m.find()) {
			String groupValue = m.group();
			String key = groupValue.substring(1, groupValue.length() - 1); // 将 [] 去掉

			if (key.startsWith("user.")) {
				expression = processUserMethod(expression, user, groupValue);
			}
		}
		return expression;
	}

	/**
	 * 处理用户方法
	 * 
	 * @param expression 表达式
	 * @param user 用户
	 * @param groupValue 带[]的用户表达式
	 * @return 替换后的表达式
	 */
	private static String processUserMethod(String expression, User user, String groupValue) {
		groupValue = groupValue.trim();
		String key = groupValue.substring(1, groupValue.length() - 1);
		Object result = null;
		String processedKey = key.substring("user.".length());
		// A dotted path such as user.dept.name first resolves dept on the User, then name on the
		// runtime class of that result. It stops with null as soon as one step yields null, and
		// null is written as "".
		if (processedKey.contains(".")) {
			// 逐级获取多层级的属性或方法
			result = user;
			String[] splitKeys = processedKey.split("\\.");
			for (String sk : splitKeys) {
				if (result == null) {
					break;
				}
				result = processUserMethodImpl(result.getClass(), result, sk);
			}
		} else {
			// A single segment is resolved against User.class itself.
			result = processUserMethodImpl(User.class, user, processedKey);
		}
		expression = expression.replace(groupValue, StringUtil.nullToEmpty(result));
		logger.info("user表达式，" + key + ",替换后:" + expression);
		return expression;
	}

	/**
	 * Resolves one segment on target: name(args) calls a public method, and a plain name calls the
	 * property's read method. Any failure is logged and yields null.
	 */
	private static Object processUserMethodImpl(Class<?> clazz, Object target, String processedKey) {
		Object result = null;
		if (isEmpty(processedKey)) {
			return null;
		}
		List<String> paramList = new ArrayList<>();
		int beginIndex = processedKey.indexOf("(");
		int endIndex = processedKey.indexOf(")");
		// Arguments are the comma-separated text between the first ( and the first ), with empty
		// pieces dropped; e.g. hasRole(admin,,1) gives the name hasRole and the arguments admin
		// and 1.
		if (processedKey.contains("(") && endIndex > beginIndex) {
			String tempKey = processedKey;
			processedKey = tempKey.substring(0, beginIndex);
			String param = tempKey.substring(beginIndex + 1, endIndex);
			String[] splitParam = param.split(",");
			for (String pl : splitParam) {
				if (isNotEmpty(pl)) {
					paramList.add(pl);
				}
			}
			// 调用
			Method theMethod = null;
			// The first public method whose name matches is taken, whatever its parameter count,
			// so overloads are not told apart.
			Method[] methods = clazz.getMethods();
			for (Method method : methods) {
				if (processedKey.equals(method.getName())) {
					theMethod = method;
					break;
				}
			}
			// The call happens only when at least one argument is present, so name() leaves the
			// result null. Each argument becomes an Integer or Boolean when the matching parameter
			// declares that wrapper type, and is otherwise passed as a String.
			if (paramList.size() > 0 && theMethod != null) {
				Object[] args = new Object[paramList.size()];
				Class[] paramTypes = theMethod.getParameterTypes();
				for (int i = 0; paramTypes != null && i < paramList.size(); i++) {
					String pl = paramList.get(i);
					if (paramTypes[i] == Integer.class) {
						args[i] = ValueUtil.getInt(pl);
					} else if (paramTypes[i] == Boolean.class) {
						args[i] = ValueUtil.getBoolean(pl);
					} else {
						args[i] = pl;
					}
				}
				try {
					result = theMethod.invoke(target, args);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		} else {
			try {
				// A plain name is treated as a bean property, e.g. name maps to the getter
				// getName; a missing property or getter gives null.
				PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(clazz, processedKey);
				if (descriptor != null) {
					Method method = descriptor.getReadMethod();
					if (method != null) {
						Object methodResult = null;
						try {
							methodResult = method.invoke(target);
						} catch (Exception e) {
							e.printStackTrace();
						}
						result = methodResult;
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * The digit part uses *, so besides signed numbers like "-12" the empty string and a lone "+"
	 * or "-" also match; str must not be null.
	 */
	public static boolean isInteger(String str) {
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(str).matches();
	}

	/**
	 * Writes key=value plus the separator for each entry, including after the last, in the map's
	 * iteration order; e.g. {a=1, b=null} with "\n" gives "a=1\nb=\n".
	 */
	public static <K, V> String map2str(Map<K, V> map, String separator) {
		StringBuilder result = new StringBuilder();
		if (map != null) {
			Set<K> keySet = map.keySet();
			for (K key : keySet) {
				V value = map.get(key);
				result.append(key).append("=").append(StringUtil.nullToEmpty(value)).append(separator);
			}
		}
		return result.toString();
	}

	public static <K, V> String map2str(Map<K, V> map) {
		return map2str(map, "\n");
	}

	/**
	 * 末尾加上/
	 * 
	 * @param innerBase
	 * @return String
	 */
	public static String addSplash(String innerBase) {
		// Trims the text and appends one trailing slash when it is missing; null yields "" rather
		// than "/".
		if (innerBase != null) {
			innerBase = innerBase.trim();
			if (!innerBase.endsWith("/")) {
				innerBase += "/";
			}
		} else {
			innerBase = "";
		}
		return innerBase;
	}

	/**
	 * Every step uses integer division, so each unit truncates; e.g. 1536 bytes gives "1KB". The
	 * MB branch multiplies a whole count, so 5 MB (5242880 bytes) prints "5.0MB". The GB branch
	 * keeps hundredths: 1536 MB gives 153600/1024 = 150, printed "1.50GB".
	 */
	public static String getStorageInUnit(long size) {
		if (size < 1024) {
			return String.valueOf(size) + "B";
		}
		size /= 1024;
		if (size < 1024) {
			return String.valueOf(size) + "KB";
		}
		size /= 1024;
		if (size < 1024) {
			size *= 100;
			return String.valueOf(size / 100) + "." + String.valueOf(size % 100) + "MB";
		} else {
			size *= 100;
			size /= 1024;
			return String.valueOf(size / 100) + "." + String.valueOf(size % 100) + "GB";
		}
	}

	public static String getResourceContentByPath(String path) {
		// 读取类路径下资源文件的内容
		if (isEmpty(path)) {
			return null;
		}
		// A path found on the classpath is read from its URL's file path; otherwise the path is
		// appended to the classpath root. substring(1) drops the first character of the URL path,
		// and the slash is added back below when missing.
		URL url = StringUtil.class.getClassLoader().getResource(path);
		String filePath = "";
		if (url == null) {
			url = StringUtil.class.getClassLoader().getResource(".");
			filePath = url.getFile().substring(1).concat(path);
		} else {
			filePath = url.getFile().substring(1);
		}
		if (!filePath.startsWith("/")) {
			filePath = "/" + filePath;
		}
		File resourcePath = new File(filePath);
		// Reads the file as UTF-8. Returns null when the path is empty, the file is absent,
		// reading fails or the content is empty.
		if (resourcePath.exists()) {
			try {
				String content = FileUtils.readFileToString(resourcePath, "utf-8");
				if (isEmpty(content)) {
					return null;
				} else {
					return content;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns null for null or empty input; otherwise the first character is lower-cased unless it
	 * already is.
	 */
	public static String toLowerCaseFirstOne(String content) {
		if (isEmpty(content)) {
			return null;
		}
		if (Character.isLowerCase(content.charAt(0))) {
			return content;
		} else {
			return (new StringBuilder()).append(Character.toLowerCase(content.charAt(0))).append(content.substring(1))
					.toString();
		}
	}

	/**
	 * Works like toLowerCaseFirstOne but upper-cases the first character and returns the value
	 * typed as Object.
	 */
	public static Object toUpperCaseFirstOne(String content) {
		if (isEmpty(content)) {
			return null;
		}
		if (Character.isUpperCase(content.charAt(0))) {
			return content;
		} else {
			return (new StringBuilder()).append(Character.toUpperCase(content.charAt(0))).append(content.substring(1))
					.toString();
		}
	}

	/**
	 * 判断url是否合法
	 * @param dataBusUrl
	 * @return boolean
	 */
	public static boolean isUrl(String dataBusUrl) {
		
		String regex = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(dataBusUrl);
		return mat.find();
	}

	/**
	 * 拼接url与路径，保证两者之间只有一个/
	 */
	public static String getUrl(String url,String path) {
		if(url.endsWith("/")) {
			if(path.startsWith("/")) {
				return url+ path.substring(1, path.length());
			}else {
				return url + path;
			}
		}else {
			if(path.startsWith("/")) {
				return url +  path;
			}else {
				return url + "/" + path;
			}
		}
	}
}
