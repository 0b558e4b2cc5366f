/*
 * Builds the option lists (maps with "text" and "value") that form controls show for a field,
 * picking the source from the field's range code: coded items from ControlDao, a Spring bean
 * implementing CustomControlDataSource, a SQL query, or rows from a data-grid list. After the
 * options are built, the entity-based getCode tags each option with a layui grid class in
 * "varClass". Coded items are merged from three DAO queries (by name and id, then also by unit,
 * then also by unit and user), and only the first option with a given text is kept. The injected
 * ControlDao and DataGridSupport are the only state the methods share.
 */
package cn.dalvaro.dreamweb.control.service.impl;

import cn.dalvaro.dreamweb.control.dao.ControlDao;
import cn.dalvaro.dreamweb.control.service.ControlService;
import cn.dalvaro.dreamweb.control.service.CustomControlDataSource;
import cn.dalvaro.dreamweb.expr.eval.BinaryOperation;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.dreamweb.xform.XFormUtil;
import cn.dalvaro.p1000.module.datagrid.DataGridSupport;
import cn.dalvaro.p1000.module.metadata.constant.CodeType;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.CodeEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;
import cn.dalvaro.p1000.module.privilege.privilege.PrivilegeUtil;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import xsf.IContextDictionary;
import xsf.Value;
import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataTable;
import xsf.util.StringHelper;

@Service
public class ControlServiceImpl implements ControlService {

  /**
   * Serves every coded-item query in this class; the setter below can replace it.
   */
  @Autowired
  private ControlDao controlDao;

  /**
   * Runs the list query that itemsByList turns into options.
   */
  @Autowired
  private DataGridSupport dataGridSupport;

  /**
   * Same as the five-argument form, with null passed as extraParam to the SQL branch.
   */
  public List<Map<String, Object>> getCode(
      MetaDataStructEntity entity, IContextDictionary dict, BusinessDataEntity datas,
      String numPerLine) {
    return getCode(entity, dict, datas, numPerLine, null);
  }

  /**
   * Returns an empty list when the entity or its range code is null; otherwise the code type picks
   * the source. The grid-width pass then runs on whatever list results.
   */
  public List<Map<String, Object>> getCode(
      MetaDataStructEntity entity, IContextDictionary dict, BusinessDataEntity datas,
      String numPerLine, JSONObject extraParam) {
    List<Map<String, Object>> list = new ArrayList<>();

    if (entity != null) {
      CodeEntity codeEntity = entity.getRangeCode();
      if (codeEntity != null) {
        CodeType codeType = codeEntity.getType();
        String codeValue = codeEntity.getValue();
        String codeId = codeEntity.getId();
        // Meta key B0017, or B0016 with an empty code id, skips the code-type switch and always
        // goes to the "docTypeItems" bean in the else branch.
        if (!"B0017".equals(entity.getMetaKey()) && !("B0016".equals(entity.getMetaKey())
            && StringHelper.isNullOrEmpty(codeId)
        )) {
          if (CodeType.CODE.equals(codeType)) {
            // 编码
            String userId = dict.getString("userId");
            String unitId = dict.getString("unitId");
            // The "sortType" meta key, or a blank meta key paired with this one code id, calls the
            // private overload with queryDisabled set to true; every other coded field passes
            // false.
            if ("sortType".equals(entity.getMetaKey()) || (StringUtil.isBlank(entity.getMetaKey())
                && "201211162442uPdW6cyjA6waWPRqAJ2".equals(codeId)
            )) {
              list = getCode(codeValue, codeId, unitId, userId, dict, true);
            } else {
              list = getCode(codeValue, codeId, unitId, userId, dict);
            }
          } else if (CodeType.ACTION.equals(codeType)) {
            // 自定义数据源
            if (StringHelper.isNullOrEmpty(codeValue)) {
              return list;
            }

            // The code value is used as the bean name; if no bean comes back, the empty list is
            // returned before any grid classes are assigned.
            CustomControlDataSource service = SpringContextUtil.getBean(codeValue);
            if (service == null) {
              return list;
            }

            // A null result from the data source is allowed: the width pass is guarded by the null
            // check and null is returned as is.
            list = service.items(entity, dict, datas);
          } else if (CodeType.Sql.equals(codeType) || CodeType.SQL.equals(codeType)) {
            // SQL 结果中 TEXT 列为显示文本，VALUE 列为值
            list = itemsBySql(codeValue, dict, datas, extraParam);
          } else if (CodeType.LIST.equals(codeType)) {
            // list
            list = itemsByList(codeEntity, dict);
          }
        } else {
          // 文档类型
          CustomControlDataSource service = SpringContextUtil.getBean("docTypeItems");
          if (service == null) {
            return list;
          }

          list = service.items(entity, dict, datas);
        }
      }
    }

    // 按设定的每行数量分配栅格宽度，未设定时按文字长度计算
    if (list != null && !list.isEmpty()) {
      // A non-numeric or empty numPerLine falls through to the text-length rule below.
      if (StringUtil.hasLength(numPerLine) && BinaryOperation.isNumeric(numPerLine)) {
        // 列数须在 1—12 之间
        int num = Value.getInt(numPerLine);
        if (num >= 1 && num <= 12) {
          // 栅格布局总列数为 12
          int length = 12 / num;
          // Worked example with num = 5: base width 12/5 = 2, and every fifth item gets 12 - 4*2 =
          // 4, so a full row is 2+2+2+2+4 = 12. With num = 7 the seventh item gets 12 - 6*1 = 6.
          for (int i = 0; i < list.size(); i++) {
            // Only the last item of a full row is widened to absorb the remainder; items in a
            // trailing partial row keep the base width.
            if ((i + 1) % num == 0) {
              length = 12 - (num - 1) * length;
            }
            list.get(i).put("varClass", "layui-col-md" + length);
            // Resets the width so the widened value of a row's last item does not carry into the
            // next row.
            length = 12 / num;
          }
        }
      } else {
        // 每个名称展示 4 个字符需要 1 列；3 之下不再降低
        for (int i = 0; i < list.size(); i++) {
          String text = Value.getString(list.get(i).get("text"));
          int length = 3;
          if (StringUtil.hasLength(text)) {
            // Integer division truncates toward zero, so text of 1 to 7 characters gives 3, 8
            // gives 4, and 10 gives (6/4)+3 = 4; 60 characters would give 17 and is capped at 12.
            length = Math.min((text.length() - 4) / 4 + 3, 12);
          }
          list.get(i).put("varClass", "layui-col-md" + length);
        }
      }
    }

    return list;
  }

  /**
   * 从信息列表中获取选项。
   * 从视图自动化配置中获取数据。
   *
   * @param codeEntity 代码项实体。
   * @param dict 上下文字典。
   * @return 列表查询结果。
   */
  private List<Map<String, Object>> itemsByList(CodeEntity codeEntity, IContextDictionary dict) {
    // The paging and form keys are written to the object returned by dict.clone() and not to dict
    // itself.
    IContextDictionary dictionary = dict.clone();

    if (StringUtil.isEmpty(codeEntity.getValue())
        || StringUtil.isEmpty(codeEntity.getShowText())
        || StringUtil.isEmpty(codeEntity.getShowValue())) {
      return Collections.emptyList();
    }

    // 分割
    final String[] values = codeEntity.getValue().split(",");
    final String[] texts = codeEntity.getShowText().split(",");
    final String[] showValues = codeEntity.getShowValue().split(",");

    if (values.length < 2 || texts.length < 2 || showValues.length < 2) {
      return Collections.emptyList();
    }

    final String listId = values[1];
    final String moduleId = values[0];
    final String textMetaCode = texts[1];
    final String showValueMetaCode = showValues[1];

    if (StringUtil.isBlank(textMetaCode) || StringUtil.isBlank(showValueMetaCode)) {
      return Collections.emptyList();
    }

    dictionary.put("page", -1);
    dictionary.put("limit", -1);
    dictionary.put("moduleId", moduleId);
    dictionary.put("formId", listId);
    // 查询数据
    JSONObject query = dataGridSupport.query(listId, dictionary);
    List<Map<String, Object>> list = new ArrayList<>();
    JSONArray data = query.getJSONArray("data");
    if (data != null) {
      data.forEach(item -> {
        JSONObject itemObj = (JSONObject) item;
        String text = itemObj.getString(textMetaCode);
        // Rows whose text field is empty produce no option.
        if (StringUtil.hasLength(text)) {
          Map map = new HashMap();
          map.put("text", itemObj.getString(textMetaCode));
          // The value comes from the key built from the field code plus ".value", for example
          // "status.value", and not from the plain field code.
          map.put("value", itemObj.getString(showValueMetaCode + ".value"));
          list.add(map);
        }
      });
    }

    return list;
  }

  /**
   * 根据指定 SQL 搜索。结果中 TEXT 列为显示文本，VALUE 列为值。
   *
   * @param codeValue code 节点的 value 内容
   * @param dict 上下文字典
   * @param datas 业务数据实体
   * @param extraParam 额外的参数，用于 SQL 参数化
   * @return view item 列表
   */
  private List<Map<String, Object>> itemsBySql(String codeValue,
      IContextDictionary dict,
      BusinessDataEntity datas, JSONObject extraParam) {
    List<Map<String, Object>> list = new ArrayList<>();
    if (StringUtil.isNotEmpty(codeValue)) {
      // Fills the SQL's parameters from extraParam before the statement is run.
      codeValue = XFormUtil.getParameterizedValue(codeValue,extraParam);
      DataTable dt = DBManager.getDataTable(codeValue);
      if (dt != null) {
        Map<String, Object> map = null;
        for (DataRow row : dt.getRows()) {
          map = new HashMap<String, Object>();
          map.put("text", row.getString("TEXT"));
          map.put("value", row.getString("VALUE"));
          list.add(map);
        }
      }
    }
    return list;
  }

  /**
   * Replaces each "[key]" token whose key is in dict with that key's value. A token already inside
   * single quotes is replaced bare, and any other token is wrapped in quotes. For example, "a =
   * [userId]" with userId u1 becomes "a = 'u1'". String.replace changes every occurrence at once,
   * and tokens with unknown keys stay as written.
   */
  private String replaceDict(String codeValue, IContextDictionary dict) {
    String pattern = "(\\[[^\\]]*\\])";
    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(codeValue);
    while (m.find()) {
      String groupValue = m.group();
      String key = groupValue.substring(1, groupValue.length() - 1);
      if (dict.containsKey(key)) {
        if (codeValue.contains("'" + groupValue + "'")) {
          codeValue = codeValue.replace(groupValue, dict.getString(key));
        } else {
          codeValue = codeValue.replace(groupValue, "'" + dict.getString(key) + "'");
        }
      }
    }
    return codeValue;
  }

  @Override
  public List<Map<String, Object>> getCode(String name) {
    return getCode(name, null);
  }

  @Override
  public List<Map<String, Object>> getCode(String name, String id) {
    // With both name and id set, the two-argument DAO query is used; with only a name, the
    // one-argument query. An empty name leaves data null, so an empty list is returned.
    JSONArray data = null;
    if (StringUtil.isNotEmpty(name) && StringUtil.isNotEmpty(id)) {
      data = controlDao.getCode(name, id);
    } else if (StringUtil.isNotEmpty(name)) {
      data = controlDao.getCode(name);
    }

    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    for (int i = 0; data != null && i < data.size(); i++) {
      JSONObject obj = data.getJSONObject(i);
      String value = JSONUtil.getString(obj, "value");
      String text = JSONUtil.getString(obj, "text");

      Map<String, Object> map = new HashMap<String, Object>(0);
      map.put("value", value);
      map.put("text", text);
      list.add(map);
    }
    return list;
  }

  /**
   * Dedupe is by text across all three queries. The earliest query's row wins, so a unit or user
   * row cannot override a text already returned by the first query.
   */
  private List<Map<String, Object>> getCode(
      String name,
      String id,
      String unitId,
      String userId,
      IContextDictionary dict,
      Boolean queryDisabled) {
    if (queryDisabled == null) {
      queryDisabled = false;
    }
    JSONArray data = null;
    // 过滤重复选项
    Map<String, String> seenTexts = new HashMap<String, String>();
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    data = controlDao.getCode(name, id, queryDisabled);
    if (data != null && data.size() > 0) {
      for (int i = 0; data != null && i < data.size(); i++) {
        JSONObject obj = data.getJSONObject(i);
        String codeId = JSONUtil.getString(obj, "id");
        String value = JSONUtil.getString(obj, "value");
        String text = JSONUtil.getString(obj, "text");
        String remark = JSONUtil.getString(obj, "remark");
        String permission = JSONUtil.getString(obj, "permission");

        // Rows with no permission string are always kept. Otherwise "skipPermission" in dict or
        // the session user's privilege must allow the row. Only this first query is filtered this
        // way and carries "remark".
        boolean skipPermission = ValueUtil.getBoolean(dict.getString("skipPermission"));
        if (!StringUtil.isNotEmpty(permission)
            || skipPermission
            || PrivilegeUtil.hasPrivilege(SuperKit.getSessionUser(), permission)) {
          String seenText = seenTexts.get(text);
          // The check reads the stored text, so a row with null or empty text is never treated as
          // seen, and every such row is added.
          if (!StringUtil.isNotEmpty(seenText)) {
            seenTexts.put(text, text);
            Map<String, Object> map = new HashMap<String, Object>(0);

            map.put("id", codeId);
            map.put("value", value);
            map.put("text", text);
            map.put("remark", remark);
            list.add(map);
          }
        }
      }
    }

    // Unit-level rows are appended after the first set, with no permission check and no remark.
    data = controlDao.getCode(name, id, unitId, queryDisabled);
    if (data != null && data.size() > 0) {
      for (int i = 0; data != null && i < data.size(); i++) {
        JSONObject obj = data.getJSONObject(i);
        String codeId = JSONUtil.getString(obj, "id");
        String value = JSONUtil.getString(obj, "value");
        String text = JSONUtil.getString(obj, "text");

        String seenText = seenTexts.get(text);
        if (!StringUtil.isNotEmpty(seenText)) {
          seenTexts.put(text, text);
          Map<String, Object> map = new HashMap<String, Object>(0);

          map.put("id", codeId);
          map.put("value", value);
          map.put("text", text);
          list.add(map);
        }
      }
    }


    // User-level rows come last, under the same dedupe rule.
    data = controlDao.getCode(name, id, unitId, userId, queryDisabled);
    if (data != null && data.size() > 0) {
      for (int i = 0; data != null && i < data.size(); i++) {
        JSONObject obj = data.getJSONObject(i);
        String codeId = JSONUtil.getString(obj, "id");
        String value = JSONUtil.getString(obj, "value");
        String text = JSONUtil.getString(obj, "text");

        String seenText = seenTexts.get(text);
        if (!StringUtil.isNotEmpty(seenText)) {
          seenTexts.put(text, text);
          Map<String, Object> map = new HashMap<String, Object>(0);

          map.put("id", codeId);
          map.put("value", value);
          map.put("text", text);
          list.add(map);
        }
      }
    }
    return list;
  }

  @Override
  public List<Map<String, Object>> getCode(
      String name,
      String id,
      String unitId,
      String userId,
      IContextDictionary dict) {
    // Public entry point for coded items, always with queryDisabled false.
    return getCode(name, id, unitId, userId, dict, false);
  }

  public ControlDao getControlDao() {
    return controlDao;
  }

  public void setControlDao(ControlDao controlDao) {
    this.controlDao = controlDao;
  }
}
