/*
 * Builds the metadata structure of a module and loads one document's data, either from its storage
 * tables or from a JSON copy in Redis. loadContextMetaDataStructs puts each definition row into
 * the main scope or into a sub-form scope named by its FMETA_ID, then attaches field rows by FID.
 * loadBusinessDatas reuses the structure in FormContext when it is for the same module. It then
 * reads the main row by ID, sub-form rows by FID and opinion settings by INFO_ID, all equal to pk,
 * and fillRow turns each table row into metadata values plus system items.
 */
package cn.dalvaro.p1000.module.metadata.service.impl;

import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.p1000.module.metadata.constant.CodeType;
import cn.dalvaro.p1000.module.metadata.constant.FieldType;
import cn.dalvaro.p1000.module.metadata.constant.FormatType;
import cn.dalvaro.p1000.module.metadata.constant.MetaEntry;
import cn.dalvaro.p1000.module.metadata.context.FormContext;
import cn.dalvaro.p1000.module.metadata.dao.MetaDataDao;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.CodeEntity;
import cn.dalvaro.p1000.module.metadata.entity.ContextMetaDataStructs;
import cn.dalvaro.p1000.module.metadata.entity.EditOpinionsEntity;
import cn.dalvaro.p1000.module.metadata.entity.FieldEntity;
import cn.dalvaro.p1000.module.metadata.entity.FormatEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;
import cn.dalvaro.p1000.module.metadata.service.MetaDataService;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import xsf.IContextDictionary;
import xsf.data.DataRow;

@Service
public class MetaDataServiceImpl implements MetaDataService {

	@Autowired
	private MetaDataDao metaDataDao;

	@Autowired
	private XFormDao xformDao;

	@Autowired
	private RedisUtil redisUtil;

	@Override
	public ContextMetaDataStructs loadContextMetaDataStructs(IContextDictionary dict) {
		String moduleId = getModuleId(dict);
		ContextMetaDataStructs main = new ContextMetaDataStructs(moduleId, MetaEntry.MAIN_INFO.value());
		// Without a module id the result is an empty main scope, never null.
		if (StringUtil.isEmpty(moduleId)) {
			return main;
		}
		// Field rows point at metadata by database ID, not META_ID, so definitions are indexed by
		// ID here.
		Map<String, MetaDataStructEntity> byId = new HashMap<>();
		for (DataRow row : metaDataDao.getModuleMetaDatas(moduleId)) {
			MetaDataStructEntity metaData = toStruct(row);
			byId.put(row.getString("ID"), metaData);
			String fmetaId = row.getString("FMETA_ID");
			ContextMetaDataStructs scope = main;
			// For example, a row with FMETA_ID "sub1" goes into scope "sub1", which is created the
			// first time that id appears; an empty FMETA_ID keeps the row in the main scope.
			if (StringUtil.hasLength(fmetaId)) {
				scope = main.getSubMetaDataStructs().computeIfAbsent(fmetaId,
						key -> new ContextMetaDataStructs(moduleId, key));
			}
			scope.putMetaData(metaData);
		}
		for (DataRow row : metaDataDao.getModuleMetaDataFields(moduleId)) {
			MetaDataStructEntity metaData = byId.get(row.getString("FID"));
			// Fields of metadata not loaded above, such as ones left out by ROWSTATE, are dropped.
			if (metaData != null) {
				metaData.putField(new FieldEntity(row.getString("FIELD_ID"), row.getString("FIELD_NAME"),
						FieldType.getByCode(row.getInt("FIELD_TYPE"))));
			}
		}
		return main;
	}

	@Override
	public BusinessDataEntity loadBusinessDatas(IContextDictionary dict) {
		String pk = dict.getString("pk");
		if (StringUtil.isEmpty(pk)) {
			return null;
		}
		// 同一请求中已加载的同模块结构直接使用
		ContextMetaDataStructs structs = FormContext.getContextMetaDataStructs();
		String moduleId = getModuleId(dict);
		// A null module id, or a context structure for another module, forces a reload; the
		// reloaded structure is not stored back into FormContext.
		if (structs == null || moduleId == null || !moduleId.equals(structs.getModuleId())) {
			structs = loadContextMetaDataStructs(dict);
		}
		RowMetaDataEntity mainRow = null;
		// The main data may span several tables; every table holding a row with ID pk adds to one
		// merged row.
		for (String table : getTables(structs)) {
			DataRow row = metaDataDao.getRow(table, pk);
			if (row != null) {
				if (mainRow == null) {
					mainRow = new RowMetaDataEntity();
				}
				fillRow(mainRow, row, structs, table);
			}
		}
		// If no table has the row, the document counts as unsaved, and sub-form rows and opinions
		// are not read at all.
		if (mainRow == null) {
			return null;
		}
		BusinessDataEntity data = new BusinessDataEntity();
		data.setMainRowMetaData(mainRow);
		for (ContextMetaDataStructs sub : structs.getSubMetaDataStructs().values()) {
			// 子表单行按 FID 关联主表，多张存储表的行按 ID 合并
			Map<String, SubRowMetaDataEntity> rows = new LinkedHashMap<>();
			for (String table : getTables(sub)) {
				// Rows from different tables with the same ID merge; for example, row r1 in tables
				// A and B gives one sub row holding both tables' fields.
				for (DataRow row : metaDataDao.getSubRows(table, pk)) {
					String id = row.getString("ID");
					SubRowMetaDataEntity subRow = rows.computeIfAbsent(id, key -> new SubRowMetaDataEntity());
					fillRow(subRow, row, sub, table);
					// 行主键值以子表单标识存放
					MetaDataEntity primary = new MetaDataEntity();
					primary.putDataValue("value", id);
					subRow.putMetaData(sub.getScope(), primary);
				}
			}
			// A sub-form with no rows still gets an empty list, so getAreaMultRows returns null
			// only for unknown area keys.
			data.getAreaRows().put(sub.getScope(), new ArrayList<>(rows.values()));
		}
		for (DataRow row : metaDataDao.getEditOpinions(pk)) {
			EditOpinionsEntity opinions = new EditOpinionsEntity();
			opinions.setHandleTips(row.getString("HANDLE_TIPS"));
			opinions.setHandleTipsRange(row.getString("HANDLE_TIPS_RANGE"));
			opinions.setHandleTipsSpec(row.getString("HANDLE_TIPS_SPEC"));
			// For example, pk D1, P_ID p2 and PN_ID n3 give "flow-D1-p2-n3"; a null id appears as
			// "null" through string concatenation.
			data.getOpinionFiles().put("flow-" + pk + "-" + row.getString("P_ID") + "-" + row.getString("PN_ID"), opinions);
		}
		return data;
	}

	@Override
	public BusinessDataEntity loadTempBusinessDatas(IContextDictionary dict) {
		String pk = dict.getString("pk");
		if (StringUtil.isEmpty(pk)) {
			return null;
		}
		Object json = redisUtil.get(false, "temp:" + pk);
		// A non-string value, an empty value and JSON that fails to parse all give null.
		if (json instanceof String && StringUtil.hasLength((String) json)) {
			return BusinessDataEntity.parseJSON((String) json);
		}
		return null;
	}

	/**
	 * 模块标识：dict 的 moduleId，其次 mId，再次表单 formId 所属模块
	 */
	private String getModuleId(IContextDictionary dict) {
		// The lookup order is moduleId, then mId, then the form's moduleId; the form is read only
		// when both are empty and formId is set.
		String moduleId = dict.getString("moduleId");
		if (StringUtil.isEmpty(moduleId)) {
			moduleId = dict.getString("mId");
		}
		if (StringUtil.isEmpty(moduleId) && StringUtil.hasLength(dict.getString("formId"))) {
			moduleId = JSONUtil.getString(xformDao.getForm(dict), "moduleId", null);
		}
		return moduleId;
	}

	private MetaDataStructEntity toStruct(DataRow row) {
		MetaDataStructEntity metaData = new MetaDataStructEntity();
		metaData.setMetaKey(row.getString("META_ID"));
		metaData.setMetaName(row.getString("META_NAME"));
		metaData.setDbTable(row.getString("DB_TABLE"));
		List<String> controls = new ArrayList<>();
		// For example, "controlTextBox, controlHidden,," becomes [controlTextBox, controlHidden],
		// and a null column gives an empty list.
		for (String control : StringUtil.nullToEmpty(row.getString("CONTROL_LIST")).split(",")) {
			if (StringUtil.hasLength(control.trim())) {
				controls.add(control.trim());
			}
		}
		metaData.setControlList(controls);
		metaData.setRangeCode(toCode(row.getString("RANGE_CODE")));
		metaData.setDefaultExp(toCode(row.getString("DEFAULT_EXP")));
		JSONObject format = JSONUtil.str2json(row.getString("FORMAT_EXP"));
		if (format != null) {
			metaData.setFormatExp(new FormatEntity(FormatType.get(format.getString("type")), format.getString("value")));
		}
		JSONObject validate = JSONUtil.str2json(row.getString("VALIDATE_EXP"));
		// An empty validation object leaves validateMap null rather than an empty map; otherwise
		// the entries are copied into an ordered map.
		if (validate != null && !validate.isEmpty()) {
			metaData.setValidateMap(new LinkedHashMap<>(validate));
		}
		// Only 1 counts as true for IS_MULTIPLE and IS_ENCRYPTED, while the placeholder stays on
		// for every value except -1.
		metaData.setMultiple(row.getInt("IS_MULTIPLE") == 1);
		metaData.setShowPlaceholder(row.getInt("SHOW_PLACEHOLDER") != -1);
		metaData.setEncrypted(row.getInt("IS_ENCRYPTED") == 1);
		metaData.setDesensitizeType(row.getString("DESENSITIZE_TYPE"));
		metaData.setDefine(row.getString("DEFINE_CONTENT"));
		metaData.setOnlyReadMode(row.getString("ONLY_READ_MODE"));
		return metaData;
	}

	/** {"type","value","id","attrs","showText","showValue"} */
	private CodeEntity toCode(String json) {
		JSONObject code = JSONUtil.str2json(json);
		if (code == null) {
			return null;
		}
		CodeEntity codeEntity = new CodeEntity(CodeType.get(code.getString("type")), code.getString("value"),
				code.getString("id"));
		codeEntity.setAttrs(code.getJSONObject("attrs"));
		codeEntity.setShowText(code.getString("showText"));
		codeEntity.setShowValue(code.getString("showValue"));
		return codeEntity;
	}

	/** 作用域中有字段的元数据的存储表 */
	private Set<String> getTables(ContextMetaDataStructs structs) {
		Set<String> tables = new LinkedHashSet<>();
		for (MetaDataStructEntity metaData : structs.getMetaDatas().values()) {
			if (StringUtil.hasLength(metaData.getDbTable()) && !metaData.getFieldMap().isEmpty()) {
				// Upper-casing removes case duplicates, so g_info and G_INFO lead to one query;
				// definitions without fields add no table even when dbTable is set.
				tables.add(metaData.getDbTable().toUpperCase());
			}
		}
		return tables;
	}

	/**
	 * 把存储表 table 的一行填入行数据：表中的元数据按字段取值（日期按格式），其余列作为系统项（列名为标识，value 为值）
	 */
	private void fillRow(RowMetaDataEntity rowData, DataRow row, ContextMetaDataStructs structs, String table) {
		// Holds the mapped columns in upper case; the system pass below skips a row column only
		// when its name equals one of these exactly.
		Set<String> fieldColumns = new HashSet<>();
		for (MetaDataStructEntity metaData : structs.getMetaDatas().values()) {
			if (!table.equalsIgnoreCase(metaData.getDbTable()) || metaData.getFieldMap().isEmpty()) {
				continue;
			}
			FormatEntity format = metaData.getFormatExp();
			// Only a DATE format is passed to conversion; any other format is replaced by null.
			if (format != null && format.getType() != FormatType.DATE) {
				format = null;
			}
			MetaDataEntity entity = new MetaDataEntity();
			for (FieldEntity field : metaData.getFieldMap().values()) {
				String column = field.getFieldName();
				// A field whose column is absent from this row is skipped, but the metadata is
				// still stored, possibly with no fields.
				if (StringUtil.hasLength(column) && row.getTable().containsColumn(column)) {
					entity.putDataValue(field.getKey(), StringUtil.getColumnValue(field.getDatatype(), column, row, format));
					fieldColumns.add(column.toUpperCase());
				}
			}
			rowData.putMetaData(metaData.getMetaKey(), entity);
		}
		for (String column : row.getTable().getColumns().keySet()) {
			// Columns not mapped by any field become value-only items. existRowMetaData keeps a
			// metadata entry from being overwritten, and for columns several tables share, such as
			// ID, it keeps the first table's value.
			if (!fieldColumns.contains(column) && !rowData.existRowMetaData(column)) {
				MetaDataEntity entity = new MetaDataEntity();
				entity.putDataValue("value", row.getString(column));
				rowData.putMetaData(column, entity);
			}
		}
	}
}
