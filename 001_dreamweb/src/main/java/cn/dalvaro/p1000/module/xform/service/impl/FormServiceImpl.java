/*
 * Builds and adjusts the runtime view of a form: buildFormElementTags turns each G_FORMELEMENT row
 * from XFormDao into a tag object, proccessFormPrimaryKey uses those tags to find which sub-form
 * scopes also need system items, and the two sidebar methods render panels into the page template
 * in place. getModule selects which system item set applies, and getForm and getModule forward to
 * XFormDao. The injected DAO is the only instance state, and nothing is cached.
 */
package cn.dalvaro.p1000.module.xform.service.impl;

import cn.dalvaro.dreamweb.control.constant.ControlConstants;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.velocity.VelocityHelper;
import cn.dalvaro.dreamweb.xform.XFormConstants;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.p1000.control.primary.constant.BaseMetaItem;
import cn.dalvaro.p1000.control.primary.constant.PrimaryItem;
import cn.dalvaro.p1000.control.primary.constant.SinglePrimaryItem;
import cn.dalvaro.p1000.module.metadata.constant.FieldType;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.ContextMetaDataStructs;
import cn.dalvaro.p1000.module.metadata.entity.FieldEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;
import cn.dalvaro.p1000.module.xform.service.FormService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.velocity.VelocityContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import xsf.ContextDictionary;
import xsf.IContextDictionary;
import xsf.web.xtag.tag.OutTag;

@Service
public class FormServiceImpl implements FormService {

	@Autowired
	private XFormDao xformDao;

	/**
	 * 表单元素的 TEMPLATE 为控件标签，如 {@code <xsf:controlTextBox x='{"key":"B0001"}' config='{...}'/>}；
	 * 标签每次新建，请求中设置的参数不会带到别的请求
	 */
	@Override
	public List<FormElementTag> buildFormElementTags(String formId) {
		List<FormElementTag> tags = new ArrayList<>();
		JSONArray rows = xformDao.getFormElements(formId);
		// A null row array from the DAO gives an empty list rather than null, as the interface
		// promises.
		for (int i = 0; rows != null && i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			FormElementTag element = new FormElementTag();
			element.setId(JSONUtil.getString(row, "id"));
			element.setMetaKey(JSONUtil.getString(row, "meta_id"));
			element.setFmetaKey(JSONUtil.getString(row, "fmeta_id"));
			// If parse yields null, the element is still added, just with no control name, config
			// or tag.
			OutTag tag = OutTag.parse(JSONUtil.getString(row, "template"));
			if (tag != null) {
				element.setControlName(tag.getProcessor());
				Object config = tag.getParameter("config");
				// Config is taken only when it was parsed as a JSONObject; any other value type
				// leaves the element's config unset.
				if (config instanceof JSONObject) {
					element.setConfig((JSONObject) config);
				}
			}
			element.setTag(tag);
			tags.add(element);
		}
		return tags;
	}

	@Override
	public void proccessFormPrimaryKey(ContextMetaDataStructs structs, List<FormElementTag> tags) {
		if (structs == null) {
			return;
		}
		JSONObject module = getModule(structs.getModuleId());
		List<BaseMetaItem> items = new ArrayList<>();
		// Module type "1" selects the PrimaryItem set; any other type value selects
		// SinglePrimaryItem.
		if ("1".equals(JSONUtil.getString(module, "moduleType"))) {
			Collections.addAll(items, PrimaryItem.values());
		} else {
			Collections.addAll(items, SinglePrimaryItem.values());
		}
		addPrimaryItems(structs, items);
		// Each tag that names a sub-form scope adds the same items to that sub-structure; several
		// tags in one scope call addPrimaryItems repeatedly, which adds nothing new because
		// existing keys are skipped.
		for (int i = 0; tags != null && i < tags.size(); i++) {
			String fmetaKey = tags.get(i).getFmetaKey();
			ContextMetaDataStructs sub = StringUtil.hasLength(fmetaKey) ? structs.getSubMetaDataStruct(fmetaKey) : null;
			if (sub != null) {
				addPrimaryItems(sub, items);
			}
		}
	}

	/**
	 * 作用域中没有定义的系统项补为隐藏元数据，存在作用域的存储表中列名同系统项的列
	 */
	private void addPrimaryItems(ContextMetaDataStructs structs, List<BaseMetaItem> items) {
		String table = null;
		// The storage table is taken from the first metadata that has both a table name and at
		// least one field, in the map's iteration order.
		for (MetaDataStructEntity metaData : structs.getMetaDatas().values()) {
			if (StringUtil.hasLength(metaData.getDbTable()) && !metaData.getFieldMap().isEmpty()) {
				table = metaData.getDbTable();
				break;
			}
		}
		// A scope with no such table gets no system items, because the hidden metadata would have
		// no table to point at.
		if (table == null) {
			return;
		}
		for (BaseMetaItem item : items) {
			String key = item.value();
			// Only missing keys are added, so a scope's own definition of a system item such as
			// the ID item is kept unchanged.
			if (structs.getMetaData(key) == null) {
				MetaDataStructEntity metaData = new MetaDataStructEntity();
				metaData.setMetaKey(key);
				metaData.setMetaName(key);
				metaData.setDbTable(table);
				metaData.setControlList(new ArrayList<>(Collections.singletonList(ControlConstants.CONTROL_HIDDEN)));
				metaData.putField(new FieldEntity("value", key, FieldType.VARCHAR));
				structs.putMetaData(metaData);
			}
		}
	}

	@Override
	public void processSidebarAttachFiles(StringBuilder template, ContextMetaDataStructs structs,
			BusinessDataEntity data) {
		processSidebar(template, XFormConstants.SIDEBAR_ATTACH, XFormConstants.SIDEBAR_ATTACH_TEMPLATE,
				structs == null ? null : structs.getAttachMetaData(), data);
	}

	@Override
	public void processSidebarRelationFiles(StringBuilder template, ContextMetaDataStructs structs,
			BusinessDataEntity data) {
		processSidebar(template, XFormConstants.SIDEBAR_RELATIONFILE, XFormConstants.SIDEBAR_RELATIONFILE_TEMPLATE,
				structs == null ? null : structs.getRelationFileMetaData(), data);
	}

	/**
	 * 模板中有占位符时渲染面板：metaDatas 为该类控件的元数据配置，pk 为文档主键（新文档为空）
	 */
	private void processSidebar(StringBuilder template, String placeholder, String templatePath, JSONObject metaDatas,
			BusinessDataEntity data) {
		// A template without the placeholder is left untouched, and the Velocity template is not
		// rendered.
		if (template == null || template.indexOf(placeholder) < 0) {
			return;
		}
		VelocityContext context = new VelocityContext();
		// Null metadata or null document data still render: an empty JSONObject and an empty
		// primary key are passed, as for a new document.
		context.put("metaDatas", metaDatas == null ? new JSONObject() : metaDatas);
		context.put("pk", data == null ? "" : data.getMetaDataEntityValue(SinglePrimaryItem.ID.value()));
		StringUtil.replace(template, placeholder, VelocityHelper.render(templatePath, context));
	}

	@Override
	public JSONObject getForm(String formId) {
		// The DAO takes a context dictionary, so the form id goes in under the key formId.
		IContextDictionary dict = new ContextDictionary();
		dict.put("formId", formId);
		return xformDao.getForm(dict);
	}

	@Override
	public JSONObject getModule(String moduleId) {
		// A null or empty module id returns null without querying the DAO.
		return StringUtil.isEmpty(moduleId) ? null : xformDao.getModule(moduleId);
	}
}
