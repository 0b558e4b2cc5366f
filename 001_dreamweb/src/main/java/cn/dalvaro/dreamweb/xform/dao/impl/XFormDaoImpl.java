/*
 * Reads form definitions, form elements, buttons, modules and templates from the database, with
 * Redis hashes and keys holding them between calls. Buttons are resolved from the context
 * dictionary in this order: flow, node, module and unit. They are cached per module and flow, with
 * one field per node and unit. The module's default buttons are then merged in when the form asks
 * for them, and in "preferred" mode the list is sorted by show order. Form rows are read from a
 * per-table hash that is filled in bulk, or one form at a time. A form whose template is empty
 * gets it from its HTML file, and the result is written back into the hash.
 */
package cn.dalvaro.dreamweb.xform.dao.impl;

import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.persistence.dao.EntityDao;
import cn.dalvaro.dreamweb.persistence.util.SqlUtil;
import cn.dalvaro.dreamweb.redis.util.DatabaseCallback;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.util.FileUtil;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.dreamweb.xform.XFormConstants;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.p1000.module.common.dao.CommonDao;
import cn.dalvaro.p1000.module.module.entity.ModuleEntity;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.sql.Types;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import xsf.IContextDictionary;
import xsf.data.CommandType;
import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataRowCollections;
import xsf.data.DataTable;
import xsf.data.Parameter;
import xsf.data.ParameterCollection;
import xsf.data.Sql;
import xsf.util.StringHelper;

/**
 * 表单操作Dao实现类
 *
 *
 */
@Repository
public class XFormDaoImpl implements XFormDao {

    private Logger logger = LoggerFactory.getLogger(XFormDaoImpl.class);


    /**
     * TEMPLATE is always selected as NULL, so each form's template is filled in later by
     * getTableRow from the file at HTML_PATH. The master path comes from the joined form template.
     */
    private static String FORM_SQL = "SELECT G.FORM_COLOR,G.FORM_COLOR_TEXT,G.ID,G.ID AS NO,G.FORM_RESOURCES as resources,G.FORM_NAME AS NAME,NULL AS TEMPLATE," +
            "G.HTML_PATH,G.TEMPLATE_ID,T.TEMPLATE_PATH AS \"MASTER\", G.MODULE_ID,G.PROJECT_ID,G.SOURCE_ID,G.FORM_TYPE,G.AUTO_HIDE," +
            "G.BIND_PRIVILEGE, M.MODULE_NAME,M.MODULE_TYPE,G.BUTTON_AREA,G.IS_MUST_FILL,G.CLONE_ID,G.MOBILELAYOUTDATA,M.PRODUCT_ID,G.IS_FORM_MODE,G.ASSOCIATION_FORM, G.FORM_STYLE, G.RELA_STYLE_FORM FROM G_FORM G LEFT JOIN " +
            "G_FORM_TEMPLATE T ON T.ID=G.TEMPLATE_ID INNER JOIN G_MODULE M ON G.MODULE_ID = M.ID";


    @Autowired
    private RedisUtil redisUtil;
    @Autowired
    private CommonDao commonDao;
    @Autowired
    private EntityDao entityDao;

    /*
           检测tableName中的字段column值是否为value,如果为 真 ,否则 假
     */
    public boolean exists(String tableName, String column, String value)
    {
        // tableName and column are inserted into the SQL text as given; only value is bound as a
        // parameter.
        String strSql = "SELECT COUNT(*) AS CNT FROM " + tableName + " WHERE " + column + " = ? ";
        Sql sql = new Sql(strSql);
        sql.addParameter(new Parameter("value", value));
        int cnt = 0;
        DataTable dt = DBManager.getDataTable(sql);
        if (dt != null) {
            // COUNT(*) yields a single row, so row 0 always holds the count whenever a table comes
            // back.
            DataRow dr = dt.getRow(0);
            cnt = dr.getInt("CNT");
        }
        return cnt>0;
    }

    private DataRowCollections getFormElementsImpl(String formId){
        // The query matches no rows and serves only to read the table's columns, so ordering by
        // SHOWORDER is used only when that column exists.
        DataTable ct = DBManager.getDataTable("SELECT * FROM G_FORMELEMENT WHERE 1<>1",0,1);
        String order = "";
        if(ct.containsColumn("SHOWORDER")) {
            order = " ORDER BY E.SHOWORDER, E.ID ";
        }else {
            order = " ORDER BY E.ID ";
        }
        // XPATH is returned under the name ID, so element ids are their paths rather than their
        // row keys.
        String strSql = "SELECT E.XPATH AS ID , E.NAME,  E.TEMPLATE , E.META_ID , E.FMETA_ID FROM G_FORMELEMENT E INNER JOIN G_FORM F ON E.FORMID = F.ID WHERE F.ID = ? " + order;

        ParameterCollection params = new ParameterCollection();
        params.add(new Parameter("ID", formId));
        Sql sql = new Sql(strSql);
        sql.setParameters(params);
        sql.setCache(true);
        DataTable dt = DBManager.getDataTable(sql);
        DataRowCollections drc = null;
        if (dt != null) {
            drc = dt.getRows();
        }
        return drc;
    }

    private String getButtonUnit(IContextDictionary dict){
        // The context unit key is preferred, then the dictionary's unit id, then the tenant unit.
        String unit = StringUtil.getContextUnitKey();
        if(StringUtil.isEmpty(unit)) {
        	unit = dict.getString(XFormConstants.UNIT_ID);
        	if(StringUtil.isEmpty(unit)) {
        		unit = SuperKit.getTenantUnitId();
        	}
        }
        return unit;
    }

    private DataRowCollections getFormButtons(IContextDictionary dict){
        String moduleType = dict.getString(XFormConstants.MODULE_TYPE);
        String isMobile = dict.getString("isMobile");
        String moduleId = dict.getString(XFormConstants.MODULE_ID);
        String unit = getButtonUnit(dict);
        boolean isBusiness = false;
        // Without a module type in the dictionary, the module entity is loaded to decide; a type
        // of "1" marks a business module.
        if(StringUtil.isEmpty(moduleType)) {
        	isBusiness = isBusinessModule(moduleId);
        }else {
        	isBusiness = "1".equals(moduleType);
        }
        // The flag is written back into the caller's dictionary as a side effect.
        dict.put("isBusiness", isBusiness);

        String strSql = "SELECT F.ID,F.BUTTON_NAME NAME,F.ACTION,B.icon PIC,F.TIP HELPTIP, F.PARAMETER, F.SHOW_CONDITION, " +
                        "F.BUTTON_STYLE,F.BUTTON_STYLE_TEXT,F.BUTTON_POSITION,F.BUTTON_POSITION_TEXT,B.IS_SELF_ENABLE,B.PERMISSION," +
                        "F.SHOWORDER,F.BUTTON_ID,F.IS_COMMON_USE,B.USE_CASE,B.PARAMETER BPARAMETER FROM G_FLOW_BUTTON F LEFT JOIN G_BUTTON B ON " +
                        "F.BUTTON_ID = B.ID WHERE F.FLOW_ID=? AND F.NODE_ID=? AND F.MODULE_ID=? ";

        String orderBy = " F.SHOWORDER ";
        String nodeId = dict.getString(XFormConstants.NODE_ID);
        String flowId = dict.getString(XFormConstants.FLOW_ID);
        // These defaults and the master-module prefix repeat those in loadFormButtons, so the
        // cache key there matches the rows queried here. For example, with no flow id and master
        // module "M1", the flow id becomes "M1." followed by the system flow id value.
        if(StringHelper.isNullOrEmpty(flowId)) {
            flowId = XFormConstants.SYSTEM_FLOW_ID_VALUE;
        }
        if(StringHelper.isNullOrEmpty(nodeId)) {
            nodeId = "0";
        }
        String masterModuleId = dict.getString(XFormConstants.MASTER_MODULE_ID);
        if (StringUtil.hasLength(masterModuleId) && XFormConstants.SYSTEM_FLOW_ID_VALUE.equalsIgnoreCase(flowId)) {
            flowId = masterModuleId + "." + flowId;
        }
        Sql sql = new Sql(strSql);
        sql.addParameter(new Parameter("FLOW_ID", flowId, Types.VARCHAR));
        sql.addParameter(new Parameter("NODE_ID", nodeId, Types.VARCHAR));
        sql.addParameter(new Parameter("MODULE_ID", moduleId, Types.VARCHAR));
        // Business modules filter buttons by the resolved unit; every other module uses the root
        // unit.
        sql = SqlUtil.buildUnitSql(sql,"F",orderBy,isBusiness?unit:SuperKit.getRootUnitId());

        DataRowCollections drc = null;
        sql.setCommandType(CommandType.XQL);
        DataTable dt = DBManager.getDataTable(sql);
        if (dt != null) {
            drc = dt.getRows();
        }
        return drc;
    }
    
    @Override
	public JSONArray getFormElements(final String formId) {
		// An empty form id returns an empty array and never touches the cache.
		if (StringUtil.hasLength(formId)) {
			String elemsKey = "formelem-" + formId;
			// Elements are cached under "formelem-" plus the form id, and the callback loads them
			// from the database.
			return redisUtil.getValue(elemsKey, null, new DatabaseCallback<DataRowCollections>() {
				@Override
				public DataRowCollections getData(IContextDictionary dict) {
					return getFormElementsImpl(formId);
				}
			});
		} else {
			return new JSONArray();
		}
	}
	
	private boolean isBusinessModule(String moduleId) {
		ModuleEntity entity = entityDao.findByPk(moduleId, ModuleEntity.class);
		return "1".equals(entity.getModuleType());
	}
	
	public JSONArray loadFormButtons(IContextDictionary dict) {
		String nodeId = dict.getString(XFormConstants.NODE_ID);
		String flowId = dict.getString(XFormConstants.FLOW_ID);
		String formId = dict.getString(XFormConstants.FORM_ID);
        // The same flow, node and master-module defaults as in getFormButtons are applied here,
        // because the cache key is built from them.
        if(StringHelper.isNullOrEmpty(flowId)) {
            flowId = XFormConstants.SYSTEM_FLOW_ID_VALUE;
        }
        if(StringHelper.isNullOrEmpty(nodeId)) {
            nodeId = "0";
        }
        String moduleId = dict.getString(XFormConstants.MODULE_ID);
        String masterModuleId = dict.getString(XFormConstants.MASTER_MODULE_ID);
        if (StringUtil.hasLength(masterModuleId) && XFormConstants.SYSTEM_FLOW_ID_VALUE.equalsIgnoreCase(flowId)) {
            flowId = masterModuleId + "." + flowId;
        }
        JSONArray allButtonList = new JSONArray();
        JSONArray nodeButtonList = null;
        // One hash per module and flow, with one field per node and unit, since a business module's
        // buttons are those of the unit (getFormButtons). A cached value that fails to parse is
        // ignored, reloaded from the database and overwritten.
        String redisFlowButtonKey = "flow-button-" + moduleId + "-" + flowId;
        String nodeUnitField = nodeId + "-" + getButtonUnit(dict);
        Object flowNodeItemData = redisUtil.hget(redisFlowButtonKey, nodeUnitField);
        if(flowNodeItemData != null) {
        	try {
        		nodeButtonList = JSON.parseArray(flowNodeItemData.toString());
        	}catch(Exception e) {}
        }
        if(nodeButtonList==null) {
        	nodeButtonList = JSONUtil.dataRows2json(getFormButtons(dict));
        	// An empty result is cached too, as the string of an empty array.
        	redisUtil.hset(redisFlowButtonKey, nodeUnitField, nodeButtonList.toJSONString());
        }
        if (nodeButtonList != null) {
        	allButtonList.addAll(nodeButtonList);
        }
        // Default buttons are suppressed only when _defaultButton is present and false. When the
        // key is absent, the module type and the form's is_default_button flag decide.
        boolean noDefaultButton = dict.containsKey("_defaultButton") && !ValueUtil.getBoolean(dict.get("_defaultButton"));
        // This checks only the dictionary's module type. On a cache hit getFormButtons is not
        // called, so no module lookup fills it in.
        if (!noDefaultButton && "1".equals(dict.get(XFormConstants.MODULE_TYPE))) {
        	String isDefaultButton = getFormDefaultButtonByformId(formId);
        	if("1".equals(isDefaultButton)){
        		JSONArray defaultButtons = commonDao.getDefaultButtonArray(1);
        		mergeButtons(allButtonList, defaultButtons);
        	}
        }
        if ("preferred".equals(SystemConfig.FORM_BUTTON_MODE)) {
			// This sort covers the whole list, so in "preferred" mode the head and tail that
			// mergeButtons placed are reordered by showorder as well.
			sortButtons(allButtonList);
		}
        return allButtonList;
	}
	private void sortButtons(JSONArray allButtonList) {
		allButtonList.sort(new Comparator<Object>() {
			@Override
			public int compare(Object item1, Object item2) {
				JSONObject json1 = (JSONObject) item1;
				JSONObject json2 = (JSONObject) item2;
				// Buttons are sorted in ascending showorder; List.sort is stable, so buttons with
				// equal values keep their order.
				int showOrder1 = JSONUtil.getInt(json1, "showorder");
				int showOrder2 = JSONUtil.getInt(json2, "showorder");
				return showOrder1 - showOrder2;
			}
		});
	}
	
	private void mergeButtons(JSONArray allButtonList, JSONArray defaultButtons) {
		if (defaultButtons != null) {
			JSONArray headArr = new JSONArray();
			JSONArray tailArr = new JSONArray();
			JSONArray otherArr = new JSONArray();
			for (int i = 0; i < defaultButtons.size(); i++) {
				JSONObject defaultButton = defaultButtons.getJSONObject(i);
				String defaultPos = defaultButton.getString("default_position");
				String id = defaultButton.getString("id");
				// A default button is skipped when its id already appears as the button_id of any
				// button in the list.
				if (!containsButton(allButtonList, id)) {
					int pos = ValueUtil.getInt(defaultPos);
					// Position 1 goes to the head and is marked "right" in preferred mode.
					// Position 2 goes to the tail and is marked "left". Any other value is sorted
					// in with the flow buttons.
					if (pos == 1) {
						if ("preferred".equals(SystemConfig.FORM_BUTTON_MODE)) {
							defaultButton.put("button_position", "right");
						}
						headArr.add(defaultButton);
					} else if (pos == 2) {
						if ("preferred".equals(SystemConfig.FORM_BUTTON_MODE)) {
							defaultButton.put("button_position", "left");
						}
						tailArr.add(defaultButton);
					} else {
						otherArr.add(defaultButton);
					}
				}
			}
			// Example: with list [A with showorder 2], D1 at position 1, D2 at position 2 and D3
			// at position 0 with showorder 1, the result is [D1, D3, A, D2].
			allButtonList.addAll(otherArr);
			sortButtons(allButtonList);
			allButtonList.addAll(0, headArr);
			allButtonList.addAll(tailArr);
		}
	}
	
	private boolean containsButton(JSONArray allButtonList, String id) {
		boolean containsButton = false;
		for (int j = 0; j < allButtonList.size(); j++) {
			JSONObject item = allButtonList.getJSONObject(j);
			String buttonId = JSONUtil.getString(item, "button_id");
			if (buttonId != null && buttonId.equals(id)) {
				containsButton = true;
				break;
			}
		}
		return containsButton;
	}
	@Override
	public JSONObject getForm(IContextDictionary dict) {
		String formId = dict.getString(XFormConstants.FORM_ID);
		// The form id comes from the dictionary, and the row is served from the "g_form" hash
		// through getTableRow.
		return this.getTableRow("g_form", FORM_SQL,formId);
	}
	@Override
	public String getDefaultXFormIdByModuleId(String moduleId) {
		// Only forms that are not deleted (rowstate above -1) and marked default are considered,
		// ordered by showorder.
		Sql sql = new Sql("select id from g_form where module_id=? and is_default=1 and rowstate>-1 order by showorder");
		sql.getParameters().add(new Parameter("module_id", moduleId, Types.VARCHAR));
		return DBManager.getFieldStringValue(sql);
	}

	@Override
	public JSONObject getModule(String moduleId) {
		String sql = "SELECT "
				+ "ID,MODULE_NAME,MODULE_CODE,PROJECT_ID,MODULE_TYPE,ALLOW_QUERY,"
				+ "ALLOW_FULLTEXT_QUERY,MODULE_TYPE,CREATE_TYPE_TEXT,CREATE_TYPE,"
				+ "CREATE_PRIVILEGE_TEXT,CREATE_PRIVILEGE,ALLOW_MOBILE,ALLOW_MOBILE_TEXT,"
				+ "OPINION_INPUT_TYPE,FLOW_RANGE,FLOW_RANGE_TEXT,AUTOUNIO_LEVEL,PRODUCT_ID,IS_DATA_PUSH "
				+ "FROM G_MODULE";
		return this.redisUtil.getTableRow("g_module", sql,null,moduleId);
	}

	@Override
	public String getFormDefaultButtonByformId(String formId) {
		// Returns the form's is_default_button value; loadFormButtons merges default buttons only
		// when it is "1".
		Sql sql = new Sql("select is_default_button from g_form where id=? and rowstate>-1");
		sql.getParameters().add(new Parameter("id", formId, Types.VARCHAR));
		return DBManager.getFieldStringValue(sql);
	}

	@Override
	public JSONObject getTemplate(String templateId) {
		String sql = "SELECT ID,TEMPLATE_CONTENT FROM G_TEMPLATE";
		return this.redisUtil.getTableRow("g_template", sql,null,templateId);
	}

	@Override
	public DataTable getModuleFileRela(String moduleId) {
		Sql sql = new Sql("SELECT ISAUTOUNION,MODULE_ID,MODULE_LIST FROM G_MODULE_FILERELA WHERE MODULE_ID =?");
		sql.addParameter(new Parameter("MODULE_ID", moduleId));
		return DBManager.getDataTable(sql);
	}
	
	private JSONObject getTableRow(String tableName,String sql,String id) {
		// Each table is one Redis hash from row id to that row's JSON string.
		Object value = this.redisUtil.hget(tableName, id);
		if(value==null) {
			Map<Object,Object> cachedRows = this.redisUtil.hmget(tableName);
			// When the hash already holds other rows, only "g_form" gets a single-row query and
			// write; for any other table the missing id simply stays null.
			if(cachedRows != null && !cachedRows.isEmpty()){
				if("g_form".equalsIgnoreCase(tableName)) {
					//缓存已存在但缺少该表单时，单独查询该表单并写入缓存
					Sql formSql = new Sql(FORM_SQL + " where G.id=?");
					formSql.addParameter(new Parameter("id", id, Types.VARCHAR));
					DataTable dt = DBManager.getDataTable(formSql);
					String data = null;
					if(dt!=null&&dt.getRowCount()>0) {
						JSONObject item = JSONUtil.dataRow2json(dt.getRow(0), true);
						data = JSONUtil.json2str(item);
						this.redisUtil.hset(tableName, item.getString("id"), data);
					}
					value = data;
				}else {
					value =  cachedRows.get(id);
				}
			}else {
				// An empty hash is filled from the whole table in one write, and the requested row
				// is then taken from the map that was just built.
				DataTable dt = DBManager.getDataTable(sql);
				Map<Object, Object> map = new HashMap<Object, Object>();
				dt.forEach(e->{
					JSONObject item = JSONUtil.dataRow2json(e, true);
					map.put(item.getString("id"), JSONUtil.json2str(item));
				});
				this.redisUtil.hmset(tableName, map);
				value = map.get(id);
			}
		}
		JSONObject resultObject = null;
		if(value!=null) {
			resultObject = JSONUtil.str2json(value.toString());
			String template = resultObject.getString("template");
			// A row without a template gets one from its HTML file, and the updated row replaces
			// the cached entry under the same id.
			if(StringHelper.isNullOrEmpty(template)) {
				String htmlPath= resultObject.getString("htmlPath");
				template= this.readHtmlTemplate(htmlPath);
				if(!StringHelper.isNullOrEmpty(template)) {
					resultObject.put("template", template);
					Map<Object,Object> map = new HashMap<Object, Object>();
					map.put(id, JSONUtil.json2str(resultObject));
					this.redisUtil.hmset(tableName, map);
				}else {
					// This message is returned but not cached, so the file is looked for again on
					// the next call.
					resultObject.put("template", "表单模板文件不存在，请联系管理员");
					logger.error("表单模板文件不存在，请联系管理员. 表单路径:"+FileUtil.templatePath(htmlPath));
				}
			}
		}
		return resultObject;
	}
	
	public String readHtmlTemplate(String path) {
		String absPath = "";
		try {
			// A failure to resolve the path is ignored, and the existence check below then
			// decides.
			absPath = FileUtil.templatePath(path);
		}catch(Exception e) {
			
		}
		File file = new File(absPath);
		if (!file.exists()) {
			return null;
		}
		try {
			// Only the body's inner HTML is returned. A read failure returns null, as a missing
			// file does, so nothing is cached and the file is read again next time.
			Document document = Jsoup.parse(file, "UTF-8");  
			return document.body().html();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
