/*
 * Drop-down control with prototype scope, so each rendering gets its own instance for the
 * per-render state doView stores in inherited fields. doView first reads the stored value and text
 * of the bound field, or falls back to the default value. It then loads the options from
 * ControlService, splits multi-select values on the configured separator and fills in any missing
 * display text from the options. Finally it puts everything into the Velocity context, and
 * renderState writes the output.
 */
package cn.dalvaro.p1000.control.combobox;

import cn.dalvaro.dreamweb.control.base.BaseControl;
import cn.dalvaro.dreamweb.control.constant.ControlConstants;
import cn.dalvaro.dreamweb.control.constant.ControlType;
import cn.dalvaro.dreamweb.control.constant.ControlValueEntry;
import cn.dalvaro.dreamweb.control.service.ControlService;
import cn.dalvaro.dreamweb.control.util.ControlHelper;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

import xsf.IContextDictionary;
import xsf.io.IOut;
import xsf.web.ui.IPage;

/**
 * 下拉框：选项来自元数据的范围代码，模板 combobox.vm / combobox-view.vm / combobox-hide.vm
 */
@Scope("prototype")
@Component(ControlConstants.CONTROL_COMBOBOX)
public class ComboBox extends BaseControl {

	@Autowired
	private ControlService controlService;

	public ComboBox() {
		super();
		controlType = ControlType.COMPOSITE;
	}

	@Override
	public void doView(IPage page, IContextDictionary dict, BusinessDataEntity datas, RowMetaDataEntity row, IOut out) {
		// The base class runs first. metaData, config, extraParam, velocityContext and xObject
		// used below are inherited fields.
		super.doView(page, dict, datas, row, out);
		// A null row or an empty metaKey means there is no stored data, so the default value is
		// used and the text starts empty.
		MetaDataEntity data = row == null || StringUtil.isEmpty(metaKey) ? null : row.getMetaData(metaKey);
		String value;
		String text = "";
		if (data != null) {
			value = StringUtil.nullToEmpty(data.getDataValue(ControlValueEntry.VALUE.value()));
			text = StringUtil.nullToEmpty(data.getDataValue(ControlValueEntry.TEXT.value()));
		} else {
			value = getDefaultValue();
		}
		List<Map<String, Object>> items = controlService.getCode(metaData, dict, datas, null, extraParam);
		boolean multiple = ControlHelper.isMultiple(metaData, config);
		String separator = JSONUtil.getString(config, ControlConstants.CONFIG_SEPARATOR,
				ControlConstants.DEFAULT_SEPARATOR);
		List<String> values = new ArrayList<>();
		if (StringUtil.hasLength(value)) {
			// Pattern.quote makes the separator literal, so "|" or "." split as plain text, not
			// regex. With separator "," the value "A,B" gives ["A", "B"] when multiple, but stays
			// one value "A,B" otherwise.
			values.addAll(multiple ? Arrays.asList(value.split(Pattern.quote(separator))) : Arrays.asList(value));
		}
		// Example: values ["A", "B"] whose options are named "Alpha" and "Beta" give the text
		// "Alpha,Beta" with separator ",".
		if (StringUtil.isEmpty(text) && !values.isEmpty()) {
			// 未保存名称时按代码项取名称
			List<String> texts = new ArrayList<>();
			for (String itemValue : values) {
				texts.add(ControlHelper.getCodeText(items, itemValue));
			}
			text = String.join(separator, texts);
		}
		velocityContext.put("items", items);
		velocityContext.put("values", values);
		velocityContext.put("multiple", multiple);
		// value and text are HTML-escaped before they are stored, matching isEscapeValue returning
		// true. The values list passed to the template holds the unescaped codes.
		setValue(HtmlUtils.htmlEscape(value, "UTF-8"));
		setText(HtmlUtils.htmlEscape(text, "UTF-8"));
		velocityContext.put("placeholder", JSONUtil.getString(config, ControlConstants.CONFIG_PLACEHOLDER,
				ControlConstants.DEFAULT_SELECT_PLACEHOLDER));
		xObject.put(ControlConstants.CONTROL_KEY, metaKey);
		renderState(out);
	}

	@Override
	public boolean isEscapeValue() {
		return true;
	}
}
