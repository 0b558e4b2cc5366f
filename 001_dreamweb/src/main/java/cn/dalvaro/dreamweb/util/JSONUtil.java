/*
 * Static helpers that read values out of fastjson objects with defaults for null input, parse and
 * print JSON text, and turn database rows (DataRow and DataRowCollections) into JSONObject and
 * JSONArray. Most typed getters follow one pattern. They return the default on a null object or a
 * missing key, and they log conversion errors at debug level and swallow them. Row conversion
 * sends every overload into dataRow2json(DataRow, Map), whose config map carries naming flags,
 * per-column name mappings, per-column date formats and switches for decrypting columns. The
 * collection overloads call it once per row, in iteration order, and collect the results.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.p1000.module.safe.common.service.SafeService;
import cn.dalvaro.p1000.module.safe.crypto.CryptoEngineFactory;
import cn.dalvaro.p1000.module.safe.crypto.CryptoEngineService;
import cn.dalvaro.p1000.module.safe.util.SafeUtil;
import cn.dalvaro.p1000.module.safe.util.VerifyUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.data.DataRow;
import xsf.data.DataRowCollections;
import xsf.data.mapping.Column;

public class JSONUtil {
    private static Logger logger = LoggerFactory.getLogger(JSONUtil.class);

    /**
     * 列名、表字段驼峰命名转换标志：autoCamelCase 适用于类 cn.dalvaro.dreamweb.util.JSONUtil 中对相关函数的调用
     * column name mapped rule : autoCamelCase e.g. CONNECT_ID ---> connectId 驼峰命名
     * database column ---> java camel case :
     */
    public static final String AUTO_CAMEL_CASE = "autoCamelCase";

    /**
     * 列名、表字段转换标志：autoLowerCase 适用于类 cn.dalvaro.dreamweb.util.JSONUtil 中对相关函数的调用
     * column name mapped rule : autoLowerCase e.g. CONNECT_ID ---> connect_id 小写命名
     * database column ---> java
     */
    public static final String AUTO_LOWER_CASE = "autoLowerCase";

    /**
     * Private so the class is used only through its static methods.
     */
    private JSONUtil() {
    }

    /**
     * 解析JSON对象,解析并转为JSON. 字符串为空或解析失败时返回null.
     *
     * @param jsonStr
     * @return
     */
    public static JSONObject parseObject(String jsonStr) {
        // isBlank rather than isEmpty, so whitespace-only input returns null without a parse
        // attempt, unlike str2json.
        if (StringUtil.isBlank(jsonStr)) {
            return null;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = JSONObject.parseObject(jsonStr);
        } catch (Exception e) {
            // A failure is logged at warn level with the full input text appended, then null is
            // returned; the other parse helpers log only the message at debug level.
            logger.warn(e.getMessage() + ":" + jsonStr, e);
        }
        return jsonObj;
    }

    /**
     * 从JSON对象中获取对象,如果对象不存在或异常,则返回null.
     */
    public static Object getObject(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }
        Object value = null;
        try {
            value = jsonObject.get(key);
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }
        return value;
    }

    /**
     * 从JSON对象中获取JSON对象,如果对象不存在或异常,则返回null.
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }
        JSONObject jo = null;
        try {
            // A value fastjson cannot read as a JSON object throws; the exception is logged at
            // debug level and null is returned.
            jo = jsonObject.getJSONObject(key);
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }
        return jo;
    }

    public static String getJSONArrayItemString(JSONArray arr, int index) {
    	// A null array or an out-of-range index returns null instead of throwing, e.g. index 3 on
    	// a three-element array.
    	if (arr == null || index < 0 || index >= arr.size()) {
    		return null;
    	}
    	return arr.getString(index);
    }
    
    public static JSONObject getJSONArrayItem(JSONArray arr, int index) {
    	if (arr == null || index < 0 || index >= arr.size()) {
    		return null;
    	}
    	// No try block here, so an element that is not an object can still throw from
    	// getJSONObject.
    	return arr.getJSONObject(index);
    }
    
    /**
     * 从JSON对象中获取JSON数组,如果对象不存在或异常,则返回null.
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray jarray = null;
        try {
            jarray = jsonObject.getJSONArray(key);
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }
        return jarray;
    }

    /**
     * 判断JSON对象是否包含该KEY. 如果key在json中存在返回true,否则返回false.
     */
    public static boolean contains(JSONObject jsonObject, String key) {
        return (jsonObject != null && jsonObject.containsKey(key));
    }

    /**
     * 从JSON对象中获取Int值,如果对象不存在或异常,则返回0.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        return getInt(jsonObject, key, 0);
    }

    /**
     * 从JSON对象中获取Int值,如果对象不存在或异常,则返回默认值defaultValue.
     */
    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        int value = defaultValue;
        try {
            // containsKey keeps the default for missing keys. A present value that cannot be
            // converted, such as "abc", throws inside getIntValue and also falls back to
            // defaultValue through the catch.
            if (jsonObject.containsKey(key)) {
                value = jsonObject.getIntValue(key);
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }
        return value;
    }

    /**
     * 从JSON对象中获取Long值,如果对象不存在或异常,则返回0.
     */
    public static long getLong(JSONObject jsonObject, String key) {
        return getLong(jsonObject, key, 0);
    }

    /**
     * 从JSON对象中获取Long值,如果对象不存在或异常,则返回默认值defaultValue.
     */
    public static long getLong(JSONObject jsonObject, String key, long defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        long value = defaultValue;
        try {
            // Same rule as getInt: a missing key or an unconvertible value leaves defaultValue.
            if (jsonObject.containsKey(key)) {
                value = jsonObject.getLongValue(key);
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }
        return value;
    }

    public static Date getDate(JSONObject jsonObject, String key) {
        // A null object or missing key gives null, and a value fastjson cannot read as a date is
        // logged and also gives null.
        if (jsonObject == null || !jsonObject.containsKey(key)) {
            return null;
        }
        Date date = null;
        try {
            if (jsonObject.containsKey(key)) {
                date = jsonObject.getDate(key);
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }
        return date;
    }

    public static String getString(JSONObject jsonObject, String key) {
        // A missing key yields the empty string, not null.
        return getString(jsonObject, key, "");
    }
    
    public static String getString(JSONObject jsonObject, String key, String defaultValue,boolean ...needValue){
    	if (jsonObject == null || !jsonObject.containsKey(key)) {
            return defaultValue;
        }  
    	
    	// When the optional flag is given and true, a present value that StringUtil.isEmpty
    	// reports as empty goes back to defaultValue. E.g. with {"a":""}, getString(o, "a", "x",
    	// true) gives "x".
    	if(needValue.length>0 && needValue[0] && StringUtil.isEmpty(jsonObject.getString(key))) {
    		return defaultValue;
    	}
    	return StringUtil.nullToEmpty(jsonObject.getString(key));
    }
    
    /**
     * 根据keys从JSON对象中获取字符串,如果对象不存在,则返回空字符串. keys格式示例：advInfoArray/isDirectType
     *
     * @param jsonObject
     * @param keys
     * @return
     */
    public static String getStringByKeys(JSONObject jsonObject, String keys) {
        // A missing path gives the empty string. Any value that is found, including a nested
        // object or array, is returned as its toString text.
        Object obj = getObjectByKeys(jsonObject, keys);
        if (obj == null) {
            return "";
        } else {
            return obj.toString();
        }
    }

    /**
     * 从JSON对象中获取Object对象,如果对象不存在,则返回null. keys格式示例：advInfoArray/isDirectType
     *
     * @param jsonObject
     * @param keys
     * @return Object
     */
    public static Object getObjectByKeys(JSONObject jsonObject, String keys) {
        Object result = null;

        // Only multi-level paths are handled. A key without a slash, such as "name", returns null
        // even if that top-level key exists.
        if (StringUtil.isEmpty(keys) || !keys.contains("/")) {
            return result;
        }

        JSONObject source = jsonObject;
        // The path is walked one segment at a time. E.g. "advInfoArray/isDirectType" reads
        // advInfoArray from the root, then isDirectType from that value.
        String[] keyArr = keys.split("/");

        for (int index = 0; index < keyArr.length; index++) {
            Object obj = getObjectByKey(source, keyArr[index]);

            if (obj == null) {
                break;
            }

            // The last segment's value is returned whatever its type; every earlier segment must
            // resolve to a container.
            if (index == (keyArr.length - 1)) {
                result = obj;
                break;
            }

            if (obj instanceof JSONObject) {
                source = (JSONObject) obj;
            } else if ((obj instanceof JSONArray) && ((JSONArray) obj).size() > 0) {
                source = ((JSONArray) obj).getJSONObject(0);
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * 从JSON对象中获取key对应的Object对象,如果对象不存在,则返回null.
     *
     * @param jsonObject
     * @param key
     * @return
     */
    private static Object getObjectByKey(JSONObject jsonObject, String key) {
        if (jsonObject == null || !jsonObject.containsKey(key)) {
            return null;
        }

        return jsonObject.get(key);
    }

    /**
     * 从JSON对象中获取 Boolean值,如果对象不存在,则返回false.
     */
    public static boolean getBoolean(JSONObject jsonObject, String key) {
        return getBoolean(jsonObject, key, false);
    }

    /**
     * 从JSON对象中获取 Boolean值,如果对象不存在,则返回默认值defaultValue.
     */
    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        // No try block, so a value fastjson cannot turn into a boolean throws to the caller
        // instead of returning the default.
        if (jsonObject == null || !jsonObject.containsKey(key)) {
            return defaultValue;
        }
        return jsonObject.getBooleanValue(key);
    }

    /**
     * JSON对象转换成字符串. 如果json为null,返回null.
     */
    public static String json2str(JSONObject json) {
        // null in gives null out; json2strSingleQuoted instead returns the empty string for null.
        return json!=null?json.toString():null;
    }

    /**
     * JSON对象转换成使用单引号的字符串. 如果json为null,返回空字符串.
     * 
     * @see com.alibaba.fastjson.serializer.SerializerFeature
     * 
     * @param json
     * @return
     */
    public static String json2strSingleQuoted(JSONObject json) {
        return json!=null? JSON.toJSONString(json, SerializerFeature.UseSingleQuotes):"";
    }

    /**
     * Json字符串转换成JSON数组. 如果str为空或解析失败,会返回null.
     */
    public static JSONArray str2array(String jsonStr) {
        JSONArray array = null;
        // Empty input skips parsing and returns null. Text that is not a JSON array is logged at
        // debug level and also gives null.
        if (StringUtils.isNotEmpty(jsonStr)) {
            try {
                array = JSONObject.parseArray(jsonStr);
            } catch (Exception e) {
                logger.debug(e.getMessage());
            }
        }
        return array;
    }
    
    /**
     * Json字符串转换成JSON对象. str2json与json2str是互相相反的操作. 如果str为空,会返回null,且不打印日志.
     */
    public static JSONObject str2json(String jsonStr) {
        JSONObject json = null;
        // Whitespace-only text is not empty, so it reaches the parser; the parse failure is caught
        // and becomes null.
        if (StringUtils.isNotEmpty(jsonStr)) {
            try {
                json = JSONObject.parseObject(jsonStr);
            } catch (Exception e) {
                logger.debug(e.getMessage());
            }
        }
        return json;
    }

    /**
     * 参数传递为对象,判断其类型,转换为json返回. obj,可能是JSONObject或json字符串.str转为json. json,保持json类型.
     * 其它,返回为null.
     */
    public static JSONObject obj2json(Object obj) {
        if (obj != null) {
            // A String is parsed and a JSONObject is returned as is. Any other type, such as a
            // plain Map, gives null.
            if (obj instanceof String) {
                return JSONUtil.str2json((String) obj);
            } else if (obj instanceof JSONObject) {
                return (JSONObject) obj;
            }
        }
        return null;
    }

    /**
     * 数据集合转换成JSON数组,字段名为驼峰格式.
     *
     * @param drc        数据集合
     * @return JSONArray
     */
    public static JSONArray dataRows2jsonDefault(DataRowCollections drc) {
        Map<String, String> configMap = new HashMap<>();
        // Both flags are true, but dataRow2json checks camel case first, so camel case wins for
        // every column without an explicit mapping.
        configMap.put(AUTO_CAMEL_CASE, "true");
        configMap.put(AUTO_LOWER_CASE, "true");
        return dataRows2json(drc, configMap);
    }

    /**
     * 数据集合转换成JSON数组
     *
     * @param drc        数据集合
     * @param configMap 字段映射
     * @return JSONArray
     */
    public static JSONArray dataRows2json(DataRowCollections drc, Map<String, String> configMap) {
        JSONArray array = new JSONArray();
        if (drc != null) {
            Iterator<DataRow> it = drc.iterator();
            while (it.hasNext()) {
                DataRow dr = it.next();
                // Every row gets the same configMap instance, so entries that dataRow2json writes
                // into it (encryptedColumnByModule) are carried into later rows.
                JSONObject obj = JSONUtil.dataRow2json(dr, configMap);
                array.add(obj);
            }
        }
        return array;
    }

    /**
     * 数据集合转换成JSON数组
     *
     * @param drc        数据集合
     * @param autoCamelCase 字段是否格式化为驼峰格式
     * @return JSONArray
     */
    public static JSONArray dataRows2json(DataRowCollections drc, boolean autoCamelCase) {
        JSONArray array = new JSONArray();
        if (drc != null) {
            Iterator<DataRow> it = drc.iterator();
            while (it.hasNext()) {
                DataRow dr = it.next();
                JSONObject obj = JSONUtil.dataRow2json(dr, autoCamelCase);
                array.add(obj);
            }
        }
        return array;
    }

    /**
     * 数据集合转换成JSON数组
     *
     * @param drc           数据集合
     * @param autoCamelCase    字段是否格式化为驼峰格式
     * @param autoLowerCase 字段是否格式化为小写格式
     * @param configMap        字段映射到key值映射
     * @return JSONArray
     */
    public static JSONArray dataRows2jsonByType(DataRowCollections drc, boolean autoCamelCase, boolean autoLowerCase,
                                                Map<String, String> configMap) {
        JSONArray array = new JSONArray();
        if (drc != null) {
            Iterator<DataRow> it = drc.iterator();
            while (it.hasNext()) {
                DataRow dr = it.next();
                JSONObject obj = dataRow2jsonByType(dr, autoCamelCase, autoLowerCase, configMap);
                array.add(obj);
            }
        }
        return array;
    }

    /**
     * 数据集合转换成JSON数组 . 无字段映射配置. 字段名转为小写.
     *
     * @param drc 数据集合
     * @return
     */
    public static JSONArray dataRows2json(DataRowCollections drc) {
        // A null map means lower-case names, no mappings, no decryption and the default date
        // pattern.
        return dataRows2json(drc, null);
    }

    /**
     * 数据行转换成JSON . 无字段映射配置. 字段名转为小写.
     */
    public static JSONObject dataRow2json(DataRow dr) {
        return dataRow2json(dr, null);
    }

    /**
     * 将数据行转换成java对象.
     */
    public static <T> T dataRow2JavaObject(DataRow dr, Class<?> clazz) {
        // Keys are lower-cased column names when fastjson binds them to clazz. The result is cast
        // to T without a check, so a mismatched T fails only where the caller uses it.
        JSONObject object = dataRow2json(dr);
        return (T) JSON.toJavaObject(object, clazz);
    }

    /**
     * 将数据行转换成JSON对象, 是否转为驼峰命名.
     */
    public static JSONObject dataRow2json(DataRow dr, boolean autoCamelCase) {
        Map<String, String> configMap = new HashMap<>();
        // Only the camel flag is set, so AUTO_LOWER_CASE parses as false. With autoCamelCase
        // false, names therefore keep their original case and are not lower-cased.
        configMap.put(AUTO_CAMEL_CASE, Boolean.toString(autoCamelCase));
        return dataRow2json(dr, configMap);
    }


    /**
     * 将数据行转换成JSON对象
     *
     * @param dr            数据行
     * @param autoCamelCase    字段是否格式化为驼峰格式
     * @param autoLowerCase 字段是否格式化为小写格式
     * @param configMap        字段映射
     * @return
     */
    public static JSONObject dataRow2jsonByType(DataRow dr, boolean autoCamelCase, boolean autoLowerCase,
                                                Map<String, String> configMap) {
        Map<String, String> customMap = new HashMap<>();
        customMap.put(AUTO_CAMEL_CASE, Boolean.toString(autoCamelCase));
        customMap.put(AUTO_LOWER_CASE, Boolean.toString(autoLowerCase));
        // Entries from configMap are copied after the flags, so an autoCamelCase or autoLowerCase
        // key already in configMap overrides the boolean arguments.
        if (configMap != null) {
            for (Map.Entry<String, String> columnConfig : configMap.entrySet()) {
                customMap.put(columnConfig.getKey(), columnConfig.getValue());
            }
        }

        if (configMap == null) {
            configMap = new HashMap<>();
        }
        // putAll writes the merged flags back into the caller's map, which dataRow2json may extend
        // further. A caller that reuses the map sees these entries.
        configMap.putAll(customMap);
        return dataRow2json(dr, configMap);
    }

    /**
     * 将数据行转换成JSON对象,字段名为java代码驼峰命名.
     */
    public static JSONObject dataRow2jsonDefault(DataRow dr) {
        Map<String, String> configMap = new HashMap<>();
        configMap.put(AUTO_CAMEL_CASE, "true");
        configMap.put(AUTO_LOWER_CASE, "true");
        return dataRow2json(dr, configMap);
    }

    /**
     * 将数据行转换成JSON对象. configMap中可配置字段映射、驼峰/小写命名、加密字段解密及日期格式.
     */
    public static JSONObject dataRow2json(DataRow dr, Map<String, String> configMap) {
        // These defaults apply only when the map is null. With a map present, each flag goes
        // through Boolean.parseBoolean, so a missing key counts as false.
        boolean autoCamelCase = false;
        boolean autoLowerCase = true;
        if (configMap != null) {
            autoCamelCase = Boolean.parseBoolean(configMap.get(AUTO_CAMEL_CASE));
        }
        if (configMap != null) {
            autoLowerCase = Boolean.parseBoolean(configMap.get(AUTO_LOWER_CASE));
        }
        JSONObject obj = new JSONObject();
        Set<String> encryptedColumns = null;
        if (dr != null) {
            CryptoEngineService ceService = null;
            // Decryption is set up only when the parseEncryptedColumn entry is true by
            // ValueUtil.getBoolean. Otherwise ceService stays null, which turns off the per-column
            // decrypt below.
            if(configMap!=null && ValueUtil.getBoolean(configMap.get("parseEncryptedColumn"))){
            	SafeService safeService = SpringContextUtil.getBean(SafeService.class);
            	ceService=CryptoEngineFactory.getInstance();
            	String moduleId="";
            	// The module id comes from the encryptedModule entry, falling back to the row's
            	// MODULE_ID column.
            	String encModule = configMap.get("encryptedModule");
            	if(StringUtil.isNotEmpty(encModule)){
            	    moduleId = encModule;
                }else{
                    moduleId=dr.getString("MODULE_ID");
                }
            	encryptedColumns=safeService.getEncryptedColumnsByModuleId(moduleId);
            	
            	if(encryptedColumns.size()>0){
                	// Any existing encryptedColumnByModule JSON is merged with this module's
                	// columns. The result is written back into configMap as text when it is
                	// non-empty.
                	String columns = configMap.get("encryptedColumnByModule");
                	JSONObject columnsMap = null;
                	if(StringUtil.isNotEmpty(columns)){
                		columnsMap=JSONUtil.parseObject(columns);
                	}
                	columnsMap = SafeUtil.putEncryptedColumns(columnsMap, moduleId, encryptedColumns);
                	if(columnsMap.size()>0){
                		configMap.put("encryptedColumnByModule",columnsMap.toString());
                	}
                }
            }

            // One output key per table column, including columns whose value is null.
            Iterator<Column> columnIt = dr.getTable().getColumns().values().iterator();
            while (columnIt.hasNext()) {
                Column col = columnIt.next();
                String name = col.getName();
                // When SystemConfig.LOWER_CASE_TABLE_NAMES is set, names are upper-cased first, so
                // the row lookup and the FORMAT_ key both use the upper-case form.
                if (SystemConfig.LOWER_CASE_TABLE_NAMES) {
                    name = name.toUpperCase();
                }
                // An explicit mapping wins, then camel case, then lower case, then the name as is.
                // E.g. with map {autoLowerCase: "true"}, column CONNECT_ID becomes connect_id;
                // with {connect_id: "id"} it becomes id.
                String configName = mappedName(configMap, name);
                if (StringUtil.isBlank(configName) && name != null) {
                    if (autoCamelCase) {
                        configName = CamelCaseUtil.toCamelCase(name);
                    } else if(autoLowerCase){
                        configName = name.toLowerCase(Locale.ENGLISH);
                    } else {
                    	configName = name;
                    }
                }
                Object value = dr.get(name);
                // A value is decrypted only when verification is enabled, the engine was set up
                // above and the column is in the module's encrypted set. Its toString text is what
                // gets decrypted.
                if(VerifyUtil.isVerifyEnable() && ceService!=null && encryptedColumns!=null && encryptedColumns.contains(name)){
                	if(value!=null){
                		value=ceService.decryptData(value.toString());
                	}
                }
                // Non-null DATE and TIMESTAMP values become text in DATE_TIME_PATTERN. The pattern
                // under FORMAT_<column>, e.g. FORMAT_CREATE_TIME, replaces it when present.
                if ((col.getDbType() == java.sql.Types.DATE || col.getDbType() == java.sql.Types.TIMESTAMP)
                        && value != null) {
                    value = DateFormatUtil.format(dr.getDate(name), DateFormatUtil.DATE_TIME_PATTERN);
                    if(configMap!=null){
                    	String colFormat = configMap.get("FORMAT_"+name);
                    	if(StringUtil.isNotEmpty(colFormat)){
                    		value = DateFormatUtil.format(dr.getDate(name), colFormat);
                    	}
                    }
                } else if (value == null) {
                    value = "";
                }

                obj.put(configName, value);
            }
        }
        return obj;
    }

    /**
     * column name ---> mapped java name
     *
     * @param configMap Map(column name,java name),null for return "";
     * @param name      column name
     * @return java name
     */
    private static String mappedName(Map<String, String> configMap, String name) {
        String configName = "";
        if (configMap != null) {
            // Lookup is case-insensitive. An exact match on the lower-cased name is tried first,
            // then a scan that compares keys ignoring case, e.g. column CONNECT_ID matches key
            // connect_id directly or Connect_Id in the scan.
            name = name.toLowerCase(Locale.ENGLISH);
            boolean contains = configMap.containsKey(name);
            if (!contains) {
                Iterator<String> it = configMap.keySet().iterator();
                while (it.hasNext()) {
                    String configKey = it.next();
                    // The autoCamelCase flag key is passed over in the scan.
                    if (AUTO_CAMEL_CASE.equals(configKey)) {
                        continue;
                    }
                    if (configKey.equalsIgnoreCase(name)) {
                        configName = configMap.get(configKey);
                        break;
                    }
                }
                // No match returns the empty string, which dataRow2json treats as unmapped.
                return configName;
            }
            configName = configMap.get(name);
        }
        return configName;
    }

    /**
     * JSON数组转换成java对象列表
     *
     * @param jarray
     * @param clazz
     * @return
     */
    public static <T> List<T> jsonArrayToJavaObjectList(JSONArray jarray, Class<T> clazz) {
        List<T> list = new LinkedList<T>();
        if (jarray != null) {
            int len = jarray.size();
            for (int j = 0; j < len; j++) {
                // Every element must be an object. A null array gives an empty list, not null.
                JSONObject object = jarray.getJSONObject(j);
                list.add(JSON.toJavaObject(object, clazz));
            }
        }
        return list;
    }

    /**
     * Json字符串封装为java对象.
     */
    public static <T> T toJavaObject(String str, Class<T> clazz) {
        // Empty or unparseable text becomes null through str2json, so the result is null too.
        JSONObject json = str2json(str);
        return toJavaObject(json, clazz);
    }

    /**
     * JSON对象封装为java对象. json为null时返回null.
     */
    public static <T> T toJavaObject(JSONObject json, Class<T> clazz) {
        T javaObject = null;
        if (json != null) {
            javaObject = JSONObject.toJavaObject(json, clazz);
        }
        return javaObject;
    }

    /**
     * 将java对象转换为json字符串
     *
     * @param obj
     * @return
     */
    public static String javaObjectToString(Object obj) {
        String str = null;
        // If toJSON yields null, the result is null rather than the text "null".
        Object jsonObject = JSONObject.toJSON(obj);
        if (jsonObject != null) {
            str = jsonObject.toString();
        }
        return str;
    }

    /**
     * key值存在则覆盖,key值需为非嵌套字段.
     */
    public static void putString(JSONObject jsonObject, String key, Object value) {
        // A null target is ignored. An existing key is overwritten, and the key is taken
        // literally, not as a slash path.
        if (jsonObject != null) {
            jsonObject.put(key, value);
        }
    }

}
