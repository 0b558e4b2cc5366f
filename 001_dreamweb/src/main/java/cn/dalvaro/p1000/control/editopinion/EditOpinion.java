/*
 * Opinion input control with two modes. Bound to a form element, it leaves setup to the base
 * class. As the free-standing floating opinion box, it sets the form type, form id, name and
 * opinion permission itself before processing state. Both modes then read the field value, escape
 * it and render.
 */
package cn.dalvaro.p1000.control.editopinion;

import cn.dalvaro.dreamweb.control.base.BaseControl;
import cn.dalvaro.dreamweb.control.constant.ControlConstants;
import cn.dalvaro.dreamweb.control.constant.ControlType;
import cn.dalvaro.dreamweb.control.util.ControlHelper;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.xform.XFormConstants;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

import xsf.IContextDictionary;
import xsf.io.IOut;
import xsf.web.ui.IPage;

/**
 * 意见控件：绑定意见字段时按字段权限；作为浮动意见框（{xform-floatOpinion}，无表单元素）时按意见权限。
 * 模板 editopinion.vm / editopinion-view.vm / editopinion-hide.vm
 */
@Scope("prototype")
@Component(ControlConstants.CONTROL_EDIT_OPINION)
public class EditOpinion extends BaseControl {

	public EditOpinion() {
		super();
		controlType = ControlType.SIMPLE;
	}

	@Override
	public void doView(IPage page, IContextDictionary dict, BusinessDataEntity datas, RowMetaDataEntity row, IOut out) {
		// A null form element marks the floating opinion box rather than a bound field.
		if (controlFormElement() != null) {
			super.doView(page, dict, datas, row, out);
		} else {
			formType = page.getType();
			formId = dict.getString("formId");
			// processState receives this permission, so it has to be assigned first.
			flowMetaPri = contextFlowOpinionPri();
			velocityContext.put("name", XFormConstants.FLOAT_OPINION_NAME);
			processState(page, flowMetaPri, dict);
		}
		// An empty metaKey renders an empty value instead of reading the row.
		String value = StringUtil.isEmpty(metaKey) ? "" : ControlHelper.getDataValue(row, metaKey);
		setValue(HtmlUtils.htmlEscape(value, "UTF-8"));
		xObject.put(ControlConstants.CONTROL_KEY, metaKey);
		renderState(out);
	}

	@Override
	public boolean isEscapeValue() {
		return true;
	}
}
