/*
 * Expands each sub-form placeholder in a form template into rendered HTML. Elements are grouped by
 * their sub-form key. For each group it finds the main-table placeholder element and builds a row
 * of cells, one per element plus a delete cell. It fills one blank copy of that row for adding
 * rows and one copy per saved data row. It renders these through the sub-form Velocity template
 * and puts the result in place of the placeholder's {id} marker.
 */
package cn.dalvaro.p1000.control.subform.service.impl;

import cn.dalvaro.dreamweb.control.constant.ControlConstants;
import cn.dalvaro.dreamweb.control.util.ControlHelper;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.xform.XFormPage;
import cn.dalvaro.dreamweb.xform.XFormUtil;
import cn.dalvaro.p1000.control.subform.service.SubFormService;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.ContextMetaDataStructs;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.springframework.stereotype.Service;

/**
 * 子表单：主表中元数据标识为子表单标识的元素是子表单区域的占位符，
 * 子表单的元素（FMETA_ID 为子表单标识）按行逐格生成
 */
@Service
public class SubFormServiceImpl implements SubFormService {

	@Override
	public void processSubForm(XFormPage page, StringBuilder template, BusinessDataEntity data,
			List<FormElementTag> elements) {
		// LinkedHashMap keeps sub-forms in the order their first element appears. For example,
		// elements keyed A, B, A give A holding the first and third elements and B holding the
		// second.
		Map<String, List<FormElementTag>> areas = new LinkedHashMap<>();
		// A null element list yields no areas, so the template is left unchanged.
		for (int i = 0; elements != null && i < elements.size(); i++) {
			FormElementTag element = elements.get(i);
			if (StringUtil.hasLength(element.getFmetaKey())) {
				areas.computeIfAbsent(element.getFmetaKey(), k -> new ArrayList<>()).add(element);
			}
		}
		for (Map.Entry<String, List<FormElementTag>> area : areas.entrySet()) {
			String subformKey = area.getKey();
			FormElementTag areaTag = getAreaTag(elements, subformKey);
			// A sub-form is skipped when it has no placeholder element or the template lacks that
			// element's {id} marker.
			if (areaTag == null || template.indexOf("{" + areaTag.getId() + "}") < 0) {
				continue;
			}
			String html = buildSubForm(page, data, areaTag, subformKey, area.getValue());
			// The whole marker is replaced by the rendered sub-form, so a later pass will not find
			// the marker again.
			StringUtil.replace(template, "{" + areaTag.getId() + "}", html);
		}
	}

	private String buildSubForm(XFormPage page, BusinessDataEntity data, FormElementTag areaTag, String subformKey,
			List<FormElementTag> subElements) {
		ContextMetaDataStructs subStructs = XFormUtil.contextMetaStructsData(subformKey);
		// 行模板：每个元素一格，末格为行按钮
		StringBuilder cells = new StringBuilder();
		// Titles follow the same element order as the cells, one title per element column.
		List<String> titles = new ArrayList<>();
		for (FormElementTag element : subElements) {
			// Each cell holds only the element's {id} marker. buildElements later fills these
			// markers, once for the blank row and once for every data row.
			cells.append("<td>{").append(element.getId()).append("}</td>");
			// When the sub-form has no metadata structs, getName receives null for every title.
			titles.add(ControlHelper.getName(subStructs == null ? null : subStructs.getMetaData(element.getMetaKey())));
		}
		// The last cell holds the row delete icon, so each row has one more cell than there are
		// titles.
		cells.append("<td class=\"readonly_buttons\"><i class=\"icon icon-delete x-subform-delete\"></i></td>");

		// 新增行用的空白行模板
		StringBuilder rowTemplate = new StringBuilder("<script id=\"subform-tpl-" + subformKey
				+ "\"  type=\"text/html\"><tr class=\"x-subform-row\">" + cells + "</tr></script>");
		// Null row data fills the blank template that is kept inside a script tag with id
		// subform-tpl-<key>, for creating new rows on the page.
		XFormUtil.buildElements(page, rowTemplate, data, null, subElements, subformKey);

		List<String> rows = new ArrayList<>();
		// Without business data, or without rows for this key, rows stays empty and only the
		// titles and the blank template are rendered.
		List<SubRowMetaDataEntity> rowDatas = data == null ? null : data.getAreaMultRows(subformKey);
		if (rowDatas != null) {
			// Sorting works on a copy, so the list returned by getAreaMultRows keeps its order.
			rowDatas = new ArrayList<>(rowDatas);
			XFormUtil.sortSubFormItems(subformKey, rowDatas, areaTag.getConfig(), subStructs);
			for (SubRowMetaDataEntity rowData : rowDatas) {
				// Each data row starts from a fresh copy of the unfilled cells, so filling one row
				// does not use up the markers the next row needs.
				StringBuilder row = new StringBuilder(cells);
				XFormUtil.buildElements(page, row, data, rowData, subElements, subformKey);
				rows.add(row.toString());
			}
		}

		VelocityContext velocityContext = new VelocityContext();
		velocityContext.put("subformKey", subformKey);
		velocityContext.put("titles", titles);
		velocityContext.put("rows", rows);
		velocityContext.put("rowTemplate", rowTemplate.toString());
		// The page type is passed to the renderer together with the template name.
		return ControlHelper.render(ControlConstants.SUBFORM_TEMPLATE, velocityContext, page.getType());
	}

	/**
	 * 主表中子表单区域的元素（元数据标识为子表单标识）
	 */
	private FormElementTag getAreaTag(List<FormElementTag> elements, String subformKey) {
		// The placeholder is the first element that has no fmetaKey and whose metaKey equals the
		// sub-form key.
		for (FormElementTag element : elements) {
			if (StringUtil.isEmpty(element.getFmetaKey()) && subformKey.equals(element.getMetaKey())) {
				return element;
			}
		}
		return null;
	}
}
