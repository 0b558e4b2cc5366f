/*
 * Simple text-box control. On view it takes the field's saved value from the row, or the default
 * when the row lacks the field, and HTML-escapes it. It then sets the configured placeholder and
 * the control's meta key and renders. Prototype scope gives each bean lookup a new instance, so
 * the state filled during doView belongs to one control.
 */
package cn.dalvaro.p1000.control.textbox;

import cn.dalvaro.dreamweb.control.base.BaseControl;
import cn.dalvaro.dreamweb.control.constant.ControlConstants;
import cn.dalvaro.dreamweb.control.constant.ControlType;
import cn.dalvaro.dreamweb.control.constant.ControlValueEntry;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

import xsf.IContextDictionary;
import xsf.io.IOut;
import xsf.web.ui.IPage;

/**
 * 文本框：模板 textbox.vm / textbox-view.vm / textbox-hide.vm
 */
@Scope("prototype")
@Component(ControlConstants.CONTROL_TEXTBOX)
public class TextBox extends BaseControl {

	public TextBox() {
		super();
		controlType = ControlType.SIMPLE;
	}

	@Override
	public void doView(IPage page, IContextDictionary dict, BusinessDataEntity datas, RowMetaDataEntity row, IOut out) {
		// The base view runs first, so the value, placeholder and key set below are applied on top
		// of what it prepared.
		super.doView(page, dict, datas, row, out);
		// Escaping turns characters such as <, > and & into entities, so a<b becomes a&lt;b before
		// it reaches the template.
		setValue(HtmlUtils.htmlEscape(controlValue(row, ControlValueEntry.VALUE), "UTF-8"));
		// DEFAULT_PLACEHOLDER is used when the config has no placeholder entry.
		velocityContext.put("placeholder",
				JSONUtil.getString(config, ControlConstants.CONFIG_PLACEHOLDER, ControlConstants.DEFAULT_PLACEHOLDER));
		xObject.put(ControlConstants.CONTROL_KEY, metaKey);
		renderState(out);
	}

	/**
	 * 行中保存的字段值，行中没有该字段时取默认值
	 */
	protected String controlValue(RowMetaDataEntity row, ControlValueEntry entry) {
		// When the row is null, the meta key is empty or the row has no data for the key, VALUE
		// gets the default and any other entry gets "". A field that is present but has a null
		// value gives "", not the default.
		MetaDataEntity data = row == null || StringUtil.isEmpty(metaKey) ? null : row.getMetaData(metaKey);
		if (data == null) {
			return ControlValueEntry.VALUE == entry ? getDefaultValue() : "";
		}
		return StringUtil.nullToEmpty(data.getDataValue(entry.value()));
	}

	@Override
	public boolean isEscapeValue() {
		return true;
	}
}
