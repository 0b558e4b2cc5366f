/*
 * Supports the Velocity-rendered form controls: it picks a template directory by form type and
 * renders it, reads item values out of a row of metadata, builds the validator set that templates
 * receive, and computes default values for system-kept fields such as ids, creator, updater and
 * organisation levels. Validators flow from the Velocity overload of putValidators into the JSON
 * overload, then through processValidatorsContent and putConfigValidator into
 * processValidatorContentObj, and finally into addRequired. processItem chains the value sources:
 * stored row value, then generateValue, then the control's own default. Every method is static,
 * and the only shared state is the logger.
 */
package cn.dalvaro.dreamweb.control.util;

import cn.dalvaro.dreamweb.control.base.BaseControl;
import cn.dalvaro.dreamweb.control.constant.ControlConstants;
import cn.dalvaro.dreamweb.control.constant.ControlValueEntry;
import cn.dalvaro.dreamweb.util.DateFormatUtil;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.UUIDGenerator;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.dreamweb.velocity.VelocityHelper;
import cn.dalvaro.dreamweb.xform.XFormConstants;
import cn.dalvaro.dreamweb.xform.dao.impl.XFormDaoImpl;
import cn.dalvaro.p1000.control.primary.constant.BaseMetaItem;
import cn.dalvaro.p1000.control.primary.constant.MetaItemType;
import cn.dalvaro.p1000.control.primary.constant.PrimaryItem;
import cn.dalvaro.p1000.control.primary.constant.SinglePrimaryItem;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPri;
import cn.dalvaro.p1000.module.metadata.constant.CodeType;
import cn.dalvaro.p1000.module.metadata.dao.MetaDataDao;
import cn.dalvaro.p1000.module.metadata.entity.CodeEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.IContextDictionary;
import xsf.Value;
import xsf.util.StringHelper;

/**
 * Velocity x语法渲染助手
 *
 */
public class ControlHelper {

    /**
     * Used only to log JSON parse failures in processValidatorContentObj.
     */
    private static Logger logger = LoggerFactory.getLogger(ControlHelper.class);

    /**
     * Not instantiable; everything is reached through the static methods.
     */
    private ControlHelper() {

    }

    /**
     * Form types "2" and "3" use the framework7 template tree, and any other value, null included,
     * uses layui. The constant is the receiver of equals, so a null formType is accepted.
     */
    public static String render(String templateName, VelocityContext context, String formType) {
        String renderResult;
        if ("2".equals(formType) || "3".equals(formType)) {
            renderResult = renderFramework7(templateName, context);
        } else {
            renderResult = render(templateName, context);
        }
        return renderResult;
    }

    public static String render(String templateName, VelocityContext context) {
        // The name is appended as is, so it must be relative to this directory; for example
        // "input.vm" becomes "/runtime/control/layui/input.vm".
        String path = "/runtime/control/layui/" + templateName;
        return VelocityHelper.render(path, context);
    }

    public static String renderFramework7(String templateName, VelocityContext context) {
        // Same as the layui variant, but under the framework7 template directory.
        String path = "/runtime/control/framework7/" + templateName;
        return VelocityHelper.render(path, context);
    }

    /**
     * 取名称
     *
     * @param entity
     * @return
     */
    public static String getName(MetaDataStructEntity entity) {
        // Gives "" both for a missing entity and for a missing meta name, so templates never see
        // null.
        String name = "";
        if (entity != null) {
            name = StringUtil.nullToEmpty(entity.getMetaName());
        }
        return name;
    }

    /**
     * 取某项数据值
     *
     * @param rowData
     * @param key
     * @return
     */
    public static String getDataValue(RowMetaDataEntity rowData, String key) {
        // Shortcut that reads the VALUE entry of the named item.
        return getDataValue(rowData, key, ControlValueEntry.VALUE);
    }

    /**
     * 取某项数据值
     * @param rowData
     * @param key
     * @param valueItem
     * @return
     */
    public static String getDataValue(RowMetaDataEntity rowData, PrimaryItem key, ControlValueEntry valueItem) {
        // The PrimaryItem is turned into its item key through toString.
        return getDataValue(rowData, key.toString(), valueItem);
    }

    /**
     * 取某项数据值
     *
     * @param rowData
     * @param key
     * @param valueItem
     * @return
     */
    public static String getDataValue(RowMetaDataEntity rowData, String key, ControlValueEntry valueItem) {
        return getDataValue(rowData, key, valueItem.toString());
    }

    /**
     * 取某项数据值
     *
     * @param rowData
     * @param key
     * @param valueItemKey
     * @return
     */
    public static String getDataValue(RowMetaDataEntity rowData, String key, String valueItemKey) {
        // Falls back to "" when the row, the item's metadata or the entry is missing, so the
        // result is never null.
        Object itemValue = null;
        if (rowData != null) {
            MetaDataEntity meta = rowData.getMetaData(key);
            if (meta != null) {
                itemValue = meta.getDataValue(valueItemKey);
            }
        }
        return StringUtil.nullToEmpty(itemValue);
    }

    /**
     * 按分隔符切分数据并生成数组<br>
     * 如果切分后长度不足两项，则将源数据字符串加进去
     * @param itemValue
     * @param separator
     * @return
     */
    public static List<String> getSplitValues(String itemValue, String separator) {
        // The separator is a regular expression, and itemValue must not be null. Trailing empty
        // pieces are dropped by String.split, so "a,b" with "," gives [a, b], while "a," gives one
        // piece and the result is the original ["a,"]. The two-item branch returns a fixed-size
        // list, while the single-item branch returns a growable one.
        String[] splits = itemValue.split(separator);
        List<String> values = null;
        if (splits.length >= 2) {
            values = Arrays.asList(splits);
        } else {
            values = new ArrayList<>();
            values.add(itemValue);
        }
        return values;
    }

    /**
     * 取代码值名称
     *
     * @param entity
     * @return
     */
    public static String getCodeName(MetaDataStructEntity entity) {
        // Returns the range code's value only when its type is CODE; other types, a missing range
        // code or a null entity all give "".
        String name = "";
        if (entity != null) {
            CodeEntity codeEntity = entity.getRangeCode();
            if (codeEntity != null) {
                CodeType codeType = codeEntity.getType();
                String codeValue = codeEntity.getValue();
                if (CodeType.CODE.equals(codeType)) {
                    name = codeValue;
                }
            }
        }
        return name;
    }

    /**
     * 取范围代码
     *
     * @param entity
     * @return
     */
    public static JSONObject getRangeCode(MetaDataStructEntity entity) {
        CodeEntity codeEntity = null;
        if (entity != null) {
            codeEntity = entity.getRangeCode();
        }
        // Enums are written with their toString text; the resulting JSON text is then turned back
        // into a JSONObject by JSONUtil.
        String rangeCodeStr = JSON.toJSONString(codeEntity, SerializerFeature.WriteEnumUsingToString);
        return JSONUtil.obj2json(rangeCodeStr);
    }

    /**
     * 收集验证项
     *
     * @param velocityContext
     * @param entity
     * @param config
     * @param flowMetaPri
     */
    public static void putValidators(VelocityContext velocityContext, MetaDataStructEntity entity, JSONObject config,
            FlowMetaPri flowMetaPri) {
        // Builds into a scratch JSONObject so that both overloads share one routine, then copies
        // each resulting key ("validators", "verifyParams") into the Velocity context.
        JSONObject validatorContext = new JSONObject();
        putValidators(validatorContext, entity, config, flowMetaPri);
        Set<String> keys = validatorContext.keySet();
        for (String key : keys) {
            Object obj = validatorContext.get(key);
            velocityContext.put(key, obj);
        }
        // The validators object is read back so that addRequired can decide whether the control is
        // mandatory.
        Object validatorsObj = validatorContext.get("validators");
        JSONObject validators = null;
        if (validatorsObj instanceof JSONObject) {
            validators = (JSONObject) validatorsObj;
        }
        addRequired(velocityContext, validators);

    }

    /**
     * xextend添加非空验证
     *
     * @param velocityContext
     * @param validators
     */
    public static void addRequired(VelocityContext velocityContext, JSONObject validators) {
        // Appends x-required="true" to whatever xextend already holds and sets xrequired. This
        // happens only when the required key, "fileRequired" or "fileRelationValidator" is
        // present; a null validators object leaves the context unchanged.
        String xExtend = ValueUtil.getString(velocityContext.get("xextend"));
        if (validators != null && (validators.containsKey(ControlConstants.VALIDATOR_REQUIRED_KEY) || validators.containsKey("fileRequired")
                || validators.containsKey("fileRelationValidator"))) {
            xExtend = xExtend + " x-required=\"true\" ";
            velocityContext.put("xextend", xExtend);
            velocityContext.put("xrequired", true);
        }
    }

    /**
     * 收集验证项
     *
     * @param validatorContext
     * @param entity
     * @param config
     * @param flowMetaPri
     */
    public static void putValidators(JSONObject validatorContext, MetaDataStructEntity entity, JSONObject config,
            FlowMetaPri flowMetaPri) {
        // Entries under the config's validators key override entity validators with the same key,
        // and they add keys the entity lacks.
        JSONObject configValidators = JSONUtil.getJSONObject(config, ControlConstants.CONFIG_VALIDATORS);
        JSONObject validators = new JSONObject();
        JSONObject params = new JSONObject();
        if (entity != null) {
            // The entity's own validator map; it may be null, in which case only config validators
            // can apply.
            Map<String, Object> map = entity.getValidateMap();
            String name = getName(entity);
            // The title defaults to the metadata name and is replaced further down by a non-empty
            // config title.
            params.put("title", name);
            if (flowMetaPri != null) {
                // When the flow permission allows verification, a required validator is forced on.
                // A sign control gets the sign-required key instead of the general required key.
                if (flowMetaPri.isAllowVerify()) {
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    if (entity.getControlList().contains(ControlConstants.CONTROL_SIGN)) {// 签名控件的特殊处理
                        map.put(ControlConstants.VALIDATOR_SIGNREQUIRED_KEY, true);
                    } else {
                        map.put(ControlConstants.VALIDATOR_REQUIRED_KEY, true);
                    }
                }
            }
            if (map != null) {
                Set<String> validatorKeySet = map.keySet();
                // processValidatorsContent removes each key it takes from configValidators, so the
                // later putConfigValidator call sees only keys that exist in config alone.
                for (String key : validatorKeySet) {
                    processValidatorsContent(configValidators, validators, map, key);
                }
            }
        }
        // Must run after the loop so that keys already settled are not processed a second time.
        putConfigValidator(configValidators, validators);
        String title = JSONUtil.getString(config, ControlConstants.CONFIG_TITLE);
        if (StringUtil.isNotEmpty(title)) {
            params.put("title", title);
        }
        // Example: an entity map of {required:true} and config validators of {required:false,
        // email:true}. Here required takes the config's "false" and is dropped, while email
        // becomes {}, so validators is {email:{}}.
        validatorContext.put("validators", validators);
        validatorContext.put("verifyParams", params);
    }

    /**
     * 处理验证项内容
     *
     * @param configValidators
     * @param validators
     * @param map
     * @param key
     */
    public static void processValidatorsContent(JSONObject configValidators, JSONObject validators,
            Map<String, Object> map, String key) {
        // A config value for the same key wins over the entity value and is removed from
        // configValidators. A content that resolves to null, such as "false", leaves the validator
        // out entirely.
        Object content = map.get(key);
        if (configValidators != null) {
            Object configObj = configValidators.get(key);
            if (configObj != null) {
                content = configObj;
                configValidators.remove(key);
            }
        }
        Object itemContent = processValidatorContentObj(key, content);
        if (itemContent != null) {
            validators.put(key, itemContent);
        }
    }

    /**
     * 纳入配置项里的验证项
     *
     * @param configValidators
     * @param validators
     */
    private static void putConfigValidator(JSONObject configValidators, JSONObject validators) {
        // Null or empty config validators add nothing.
        if (configValidators != null && !configValidators.isEmpty()) {
            Set<String> configKeySet = configValidators.keySet();
            for (String configKey : configKeySet) {
                Object configContent = configValidators.get(configKey);
                Object itemContent = processValidatorContentObj(configKey, configContent);
                if (itemContent != null) {
                    validators.put(configKey, itemContent);
                }
            }
        }
    }

    /**
     * 验证项内容处理 过时 请使用支持 多类型的方法{@link #processValidatorContentObj(Object)} or {@link #processValidatorContentObj}
     * @param content
     * @return
     */
    @Deprecated
    public static JSONObject processValidatorContent(Object content) {
        // Returns null for "false" and an empty object for "true". Any other result is cast to
        // JSONObject, so content that parses to an array, number or string does not fit this
        // method.
        return (JSONObject) processValidatorContentObj(content);
    }

    /**
     * 验证项内容处理 支持String 等多种类型 建议使用此方法 {@link #processValidatorContentObj(String, Object)}
     * @param content
     * @return
     */
    public static Object processValidatorContentObj(Object content) {
        // Passes an empty key, so the lengthRange adjustment never runs through this overload.
        return processValidatorContentObj("", content);
    }

    /**
     * Rewrites the end of a lengthRange text whose end value carries a comma into a whole number.
     * For example, "{start:1,end:10,5}" takes "10,5" (between ",end:" and the last character),
     * turns it into "10.5", truncates it to 10 and returns "{start:1,end:10}". A text with no
     * comma after the end marker is returned unchanged. Empty input or any exception yields "",
     * which the caller treats as dropping the validator.
     */
    private static String processLengthRange(String content) {
        String result = "";
        try {
            if (StringUtil.hasLength(content)) {
                String replaceStr = ",end:";
                String sourceEndStr = content.substring(
                    content.indexOf(replaceStr) + replaceStr.length(), content.length() - 1);
                String targetEndStr = sourceEndStr;
                if (targetEndStr.indexOf(",") > 0) {// 包含有逗号多个
                    // 将逗号替换成.
                    targetEndStr = targetEndStr.replace(",", ".");
                    Integer end = new BigDecimal(targetEndStr).intValue();
                    if (end != null) {
                        targetEndStr = end + "";
                        result = content.replace(replaceStr + sourceEndStr, replaceStr + targetEndStr);
                    }
                } else {
                    result = content;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 包含更多类型的验证项处理方法
     *
     * @param validatorKey
     * @param content
     * @return
     */
    public static Object processValidatorContentObj(String validatorKey, Object content) {
        // Checks run in this order: text "false" gives null (validator off), text "true" gives {}
        // (on, no parameters), a JSONObject is returned as is, and any other text is parsed by
        // fastjson. That parse may give an object, array, number or string; a parse error is
        // logged and gives null.
        String strCont = Value.getString(content);
        if (Boolean.FALSE.toString().equals(strCont)) {
            return null;
        } else if (Boolean.TRUE.toString().equals(strCont)) {
            return new JSONObject();
        } else {
            if (content != null) {
                if (content instanceof JSONObject) {
                    return content;
                } else {
                    Object obj = null;
                    // lengthRange 的结束值需特殊处理
                    if ("lengthRange".equals(validatorKey)) {
                        strCont = processLengthRange(strCont);
                        if (StringUtil.isEmpty(strCont)) {
                            return null;
                        }
                    }
                    try {
                        obj = JSON.parse(strCont);
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                    return obj;
                }
            }
        }
        // Reached only for null content whose text is neither "true" nor "false".
        return new JSONObject();
    }

    /**
     * Resolves a value for an item from the stored row value, then generateValue, then the control
     * default, and describes it as a hidden control. The returned map holds x (JSON text with the
     * control key and type), value, and name (the key without any sub-form prefix).
     */
    public static Map<String, Object> processItem(BaseControl baseControl, RowMetaDataEntity rowData, String item,
            BaseMetaItem metaItem, IContextDictionary dict, User user) {
        // 基类基础control解析
        String metaKey = extractMetaKey(item);
        MetaDataStructEntity metaDataStructEntity = baseControl.contextMetaData(item);
        String itemValue = getDataValue(rowData, item, ControlValueEntry.VALUE);

        if (StringHelper.isNullOrEmpty(itemValue)) {
            itemValue = generateValue(metaDataStructEntity, metaKey, dict, user);
        }
        if (StringHelper.isNullOrEmpty(itemValue)) {
            itemValue = baseControl.processControlDefaultValue(metaDataStructEntity, null);
        }

        Map<String, Object> map = new HashMap<>(0);
        JSONObject xObject = new JSONObject();
        xObject.put(ControlConstants.CONTROL_KEY, item);
        xObject.put("type", "hidden");
        // x is stored as JSON text, not as an object.
        map.put("x", xObject.toString());
        map.put("value", itemValue);
        map.put("name", metaKey);
        return map;
    }

    /**
     * "sub.field" becomes "field"; keys with no dot or with more than one dot come back unchanged.
     */
    private static String extractMetaKey(String item) {
        String[] itemSplit = item.split("\\.");
        String metaKey = item;
        if (itemSplit.length == 2) {
            metaKey = itemSplit[1]; // 子表元数据处理
        }
        return metaKey;
    }

    /**
     * Reads flags from the dictionary. canSaveFid is true unless the value is exactly "false", so
     * a missing value counts as true. subNewTemplateFlag is "1" ignoring case, and newFileFlag is
     * exactly "1". Creator-type fields are filled only when either flag is set and a user is
     * present. Items that match no branch give "".
     */
    public static String generateValue(MetaDataStructEntity metaDataStructEntity, String item,
            IContextDictionary dict, User user) {
        boolean canSaveFid = !"false".equals(dict.getString("canSaveFid"));
        boolean subNewTemplateFlag = "1".equalsIgnoreCase(dict.getString("subNewTemplateFlag"));
        Boolean newFileFlag = "1".equals(dict.getString("newFileFlag"));
        // When the user has a current department, it supplies the unit id and unit name ahead of
        // the user's own.
        Orginization currentDepart = user == null ? null : user.getCurrentDepart();
        String itemValue = "";
        if (SinglePrimaryItem.ID.toString().equals(item) || PrimaryItem.INFO_ID.toString().equals(item)) {
            // Keeps the request's primary key when one is given; otherwise a fresh UUID is used.
            String id = dict.getString("pk");
            if (StringHelper.isNullOrEmpty(id)) {
                itemValue = UUIDGenerator.getUUID();
            } else {
                itemValue = id;
            }
        } else if (PrimaryItem.MODULE_ID.toString().equals(item)) {
            itemValue = dict.getString("moduleId");
        } else if (PrimaryItem.MODULE_NAME.toString().equals(item)) {
            itemValue = dict.getString("moduleName");
        } else if (PrimaryItem.FORM_ID.toString().equals(item) || SinglePrimaryItem.FORM_ID.toString().equals(item)) {
            itemValue = dict.getString("formId");
        } else if (SinglePrimaryItem.PROJECT_ID.toString().equals(item)) {
            // The project id is filled only for new files, not for sub-form templates.
            if (newFileFlag) {
                itemValue = SuperKit.getProjectId();
            }
        } else if (PrimaryItem.USER_ID.toString().equals(item) || PrimaryItem.CREATE_USERID.toString().equals(item)
                || SinglePrimaryItem.CREATE_USERID.toString().equals(item)) {
            if (newFileFlag || subNewTemplateFlag) {
                if (user != null) {
                    itemValue = user.getId();
                }
            }
        } else if (PrimaryItem.USER_NAME.toString().equals(item) || PrimaryItem.CREATE_UNAME.toString().equals(item)
                || SinglePrimaryItem.CREATE_UNAME.toString().equals(item)) {
            if (newFileFlag || subNewTemplateFlag) {
                if (user != null) {
                    itemValue = user.getUserName();
                }
            }
        } else if (PrimaryItem.CREATE_DEPTID.toString().equals(item)
                || SinglePrimaryItem.CREATE_DEPTID.toString().equals(item)) {
            if (newFileFlag || subNewTemplateFlag) {
                if (user != null) {
                    itemValue = user.getContextDeptId();
                }
            }
        } else if (PrimaryItem.CREATE_UNITID.toString().equals(item)
                || SinglePrimaryItem.CREATE_UNITID.toString().equals(item)) {
            if (newFileFlag || subNewTemplateFlag) {
                if (user != null) {
                    itemValue = currentDepart == null ? user.getUnitId() : currentDepart.getUnitId();
                }
            }
        } else if (PrimaryItem.CREATE_TIME.toString().equals(item)
                || SinglePrimaryItem.CREATE_TIME.toString().equals(item)) {
            // The creation time also requires a user, even though only the clock is read.
            if (newFileFlag || subNewTemplateFlag) {
                if (user != null) {
                    itemValue = DateFormatUtil.format(new Date(), DateFormatUtil.DATE_TIME_PATTERN);
                }
            }
        } else if (PrimaryItem.ROWSTATE.toString().equals(item)
                || SinglePrimaryItem.ROWSTATE.toString().equals(item)) {
            // New rows always start with row state "1".
            itemValue = "1";
        } else if (PrimaryItem.CREATE_DEPTNAME.toString().equals(item)
                || SinglePrimaryItem.CREATE_DEPTNAME.toString().equals(item)) {
            if (newFileFlag || subNewTemplateFlag) {
                if (user != null) {
                    itemValue = user.getContextDeptName();
                }
            }
        } else if (PrimaryItem.CREATE_UNITNAME.toString().equals(item)
                || SinglePrimaryItem.CREATE_UNITNAME.toString().equals(item)) {
            if (newFileFlag || subNewTemplateFlag) {
                if (user != null) {
                    itemValue = currentDepart == null ? user.getContextUnitName() : currentDepart.getUnitName();
                }
            }
        } else if (PrimaryItem.ORGID_LV1.toString().equals(item)) {
            // Uses the current department's level-1 id when it is non-empty and otherwise the
            // user's own; levels 2 to 5 below follow the same rule.
            if ((newFileFlag || subNewTemplateFlag) && user != null) {
                if (user.getCurrentDepart() != null
                        && StringUtil.isNotEmpty(user.getCurrentDepart().getOrgIdLV1())) {
                    itemValue = user.getCurrentDepart().getOrgIdLV1();
                } else {
                    itemValue = user.getOrgIdLV1();
                }
            }
        } else if (PrimaryItem.ORGID_LV2.toString().equals(item)) {
            if ((newFileFlag || subNewTemplateFlag) && user != null) {
                if (user.getCurrentDepart() != null
                        && StringUtil.isNotEmpty(user.getCurrentDepart().getOrgIdLV2())) {
                    itemValue = user.getCurrentDepart().getOrgIdLV2();
                } else {
                    itemValue = user.getOrgIdLV2();
                }
            }
        } else if (PrimaryItem.ORGID_LV3.toString().equals(item)) {
            if ((newFileFlag || subNewTemplateFlag) && user != null) {
                if (user.getCurrentDepart() != null
                        && StringUtil.isNotEmpty(user.getCurrentDepart().getOrgIdLV3())) {
                    itemValue = user.getCurrentDepart().getOrgIdLV3();
                } else {
                    itemValue = user.getOrgIdLV3();
                }
            }
        } else if (PrimaryItem.ORGID_LV4.toString().equals(item)) {
            if ((newFileFlag || subNewTemplateFlag) && user != null) {
                if (user.getCurrentDepart() != null
                        && StringUtil.isNotEmpty(user.getCurrentDepart().getOrgIdLV4())) {
                    itemValue = user.getCurrentDepart().getOrgIdLV4();
                } else {
                    itemValue = user.getOrgIdLV4();
                }
            }
        } else if (PrimaryItem.ORGID_LV5.toString().equals(item)) {
            if ((newFileFlag || subNewTemplateFlag) && user != null) {
                if (user.getCurrentDepart() != null
                        && StringUtil.isNotEmpty(user.getCurrentDepart().getOrgIdLV5())) {
                    itemValue = user.getCurrentDepart().getOrgIdLV5();
                } else {
                    itemValue = user.getOrgIdLV5();
                }
            }
        } else if (PrimaryItem.FID.toString().equals(item) && canSaveFid) {
            String fid = dict.getString("fid");
            if (StringUtil.hasLength(fid)) {
                itemValue = fid;
            } else {
                String masterPk = dict.getString("master_pk");
                if (StringUtil.hasLength(masterPk)) {
                    itemValue = masterPk;
                }
            }
        } else if (SinglePrimaryItem.IS_VALID_DATA.toString().equals(item)) {
            // For G_PRINT_ITEM rows, the flag is read from the parent G_PRINT record named by
            // printId, through the MetaDataDao bean. In every other case, or when that yields an
            // empty value, XFormConstants.IS_VALID_DATA is used.
            if (metaDataStructEntity != null) {
                String dbTable = metaDataStructEntity.getDbTable().toUpperCase();
                if ("G_PRINT_ITEM".equalsIgnoreCase(dbTable)) {
                    String printId = dict.getString("printId");
                    MetaDataDao dao = SpringContextUtil.getBean(MetaDataDao.class);
                    if (dao != null && StringUtil.hasLength(printId)) {
                        itemValue = String.valueOf(dao.getTableValidate("G_PRINT", printId));
                    }
                }

            }
            if (StringUtil.isEmpty(itemValue)) {
                itemValue = String.valueOf(XFormConstants.IS_VALID_DATA);
            }
        } else if (isUpdateMetaItem(item)) {
            // Update fields are filled whether or not the form is new.
            itemValue = generateUpdateInfo(item, user);
        } else if (PrimaryItem.STATUS.toString().equals(item)) {
            // Status always starts at "0".
            itemValue = "0";
        } else if (PrimaryItem.HANDLE_STAGENAME.toString().equals(item)) {
            if (newFileFlag) {
                // The stage name is set only for new drafts.
                itemValue = "拟稿中";
            }
        } else if (SinglePrimaryItem.PRODUCT_ID.toString().equals(item)) {
            if (newFileFlag) {
                // Takes sysProductId from the dictionary; when that is empty, the product id is
                // read from the module record found by mId.
                String productId = dict.getString("sysProductId");
                if (StringUtil.isEmpty(productId)) {
                    String mId = dict.getString("mId");
                    if (StringUtil.hasLength(mId)) {
                        XFormDaoImpl dao = SpringContextUtil.getBean(XFormDaoImpl.class);
                        JSONObject data = dao.getModule(mId);
                        productId = JSONUtil.getString(data, "productId");
                    }
                }
                itemValue = productId;
            }
        }
        return itemValue;
    }

    /**
     * Builds the combined list of both item enums on each call and matches items of UPDATE type by
     * their value().
     */
    public static boolean isUpdateMetaItem(String item) {
        List<BaseMetaItem> items = new ArrayList<>();
        items.addAll(Arrays.asList(SinglePrimaryItem.values()));
        items.addAll(Arrays.asList(PrimaryItem.values()));
        for (BaseMetaItem it : items) {
            if ((it.getMetaItemType() == MetaItemType.UPDATE) && it.value().equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each branch except the time branch needs a user and otherwise gives "". The time branch
     * always gives the current time in DATE_TIME_PATTERN. The unit id comes straight from the
     * user, while the unit name uses the context unit name.
     */
    public static String generateUpdateInfo(String item, User user) {
        String itemValue = "";
        if (PrimaryItem.LASTUPDATE_USERID.toString().equals(item)
                || SinglePrimaryItem.LASTUPDATE_USERID.toString().equals(item)) {
            if (user != null) {
                itemValue = user.getId();
            }
        } else if (PrimaryItem.LASTUPDATE_UNAME.toString().equals(item)
                || SinglePrimaryItem.LASTUPDATE_UNAME.toString().equals(item)) {
            if (user != null) {
                itemValue = user.getUserName();
            }
        } else if (PrimaryItem.LASTUPDATE_DEPTID.toString().equals(item)
                || SinglePrimaryItem.LASTUPDATE_DEPTID.toString().equals(item)) {
            if (user != null) {
                itemValue = user.getContextDeptId();
            }
        } else if (PrimaryItem.LASTUPDATE_UNITID.toString().equals(item)
                || SinglePrimaryItem.LASTUPDATE_UNITID.toString().equals(item)) {
            if (user != null) {
                itemValue = user.getUnitId();
            }
        } else if (PrimaryItem.LASTUPDATE_TIME.toString().equals(item)
                || SinglePrimaryItem.LASTUPDATE_TIME.toString().equals(item)) {
            itemValue = DateFormatUtil.format(new Date(), DateFormatUtil.DATE_TIME_PATTERN);
        } else if (PrimaryItem.LASTUPDATE_DEPTNAME.toString().equals(item)
                || SinglePrimaryItem.LASTUPDATE_DEPTNAME.toString().equals(item)) {
            if (user != null) {
                itemValue = user.getContextDeptName();
            }
        } else if ((PrimaryItem.LASTUPDATE_UNITNAME.toString().equals(item)
                || SinglePrimaryItem.LASTUPDATE_UNITNAME.toString().equals(item)) && user != null) {
            itemValue = user.getContextUnitName();
        }
        return itemValue;
    }

    /**
     * "sub" and "field" give "sub.field", the two-part form that extractMetaKey strips back to
     * "field".
     */
    public static String concatSubFormPrimaryMeta(String subformPrimaryMeta, String metaId) {
        return subformPrimaryMeta + "." + metaId;
    }

    /**
     * 取多选否
     *
     * @param entity
     * @param config
     * @return
     */
    public static Boolean isMultiple(MetaDataStructEntity entity, JSONObject config) {
        // The config's multiple key wins whenever it is present, read through JSONUtil with true
        // as the fallback. Otherwise the entity's flag is used, and false when there is no entity.
        Boolean multiple = false;
        if (config != null && config.containsKey(ControlConstants.CONFIG_MULTIPLE)) {
            multiple = JSONUtil.getBoolean(config, ControlConstants.CONFIG_MULTIPLE, true);
        } else {
            multiple = entity != null ? entity.isMultiple() : false;
        }
        return multiple;
    }
    
    /**
     * Maps each comma-separated code to a selector type name and joins the names with commas. "4"
     * and "6" both map to privateGroup, and unknown codes are dropped. Pieces are not trimmed, so
     * "1,3,x" gives "person,post" while "1, 3" gives only "person". Empty or null input gives "".
     */
    public static String getUserTypes(String userType) {
        List<String> allTypes = new ArrayList<String>();
        if (StringUtil.hasLength(userType)) {
            String[] datas = userType.split(",");
            for (String data : datas) {
                String result = null;
                if ("1".equalsIgnoreCase(data)) {
                    result = "person";
                } else if ("2".equalsIgnoreCase(data)) {
                    result = "department";
                } else if ("3".equalsIgnoreCase(data)) {
                    result = "post";
                } else if ("5".equalsIgnoreCase(data)) {
                    result = "org";
                } else if ("6".equalsIgnoreCase(data)) {
                    result = "privateGroup";
                } else if ("4".equalsIgnoreCase(data)) {
                    result = "privateGroup";
                } else if ("7".equalsIgnoreCase(data)) {
                    result = "orgLV1";
                } else if ("8".equalsIgnoreCase(data)) {
                    result = "own_group";
                }else if ("9".equals(data)) {
                    result="dir";
                }
                if (result != null) {
                    allTypes.add(result);
                }
            }
        }
        return StringHelper.join(",", allTypes);
    }

    /** 通过codeData value值匹配到name并展示name
     * @param codeList
     * @param codekey
     * @return
     */
    public static String getCodeText(List<Map<String, Object>> codeList, String codekey) {
        // Returns the text of the first entry whose value, as a string, equals codekey, or "" when
        // none matches. Entries are keyed by the TEXT and VALUE entry names.
        for (Map<String, Object> code : codeList) {
            Object codeText = code.get(ControlValueEntry.TEXT.value());
            Object codeValue = code.get(ControlValueEntry.VALUE.value());
            if (codeValue != null && codeValue.toString().equals(codekey)) {
                return codeText.toString();
            }
        }
        return "";
    }
    
    /**
     * The format holds "dataFormat|displayFormat"; this method returns the part before the bar,
     * for example "yyyyMMdd" from "yyyyMMdd|yyyy-MM-dd".
     */
    public static String getDateTimeDataFormat(String format) {
        if (StringUtil.isNotEmpty(format)) {
            String[] splitData = format.split("\\|");
            if (splitData.length >= 1) {
                return splitData[0];
            }
        }
        return "";
    }
    
    /**
     * Returns the second part when there are exactly two parts, and otherwise the first. So
     * "yyyy-MM-dd" with no bar serves as both the data format and the display format.
     */
    public static String getDateTimeDisplayFormat(String format) {
        if (StringUtil.isNotEmpty(format)) {
            String[] splitData = format.split("\\|");
            if (splitData.length == 2) {
                return splitData[1];
            } else {
                return splitData[0];
            }
        }
        return "";
    }
    
}
