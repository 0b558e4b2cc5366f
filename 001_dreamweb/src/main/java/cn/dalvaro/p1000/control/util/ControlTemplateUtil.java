/*
 * Checks whether a form's elements use a given control and, if so, renders that control family's
 * shared template and inserts it after the footer marker. The file-upload, file-relation and icon
 * services call appendFamilyTemplate this way.
 */
package cn.dalvaro.p1000.control.util;

import cn.dalvaro.dreamweb.control.util.ControlHelper;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.xform.XFormConstants;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;

import java.util.List;

import org.apache.velocity.VelocityContext;

import xsf.web.ui.IPage;

/**
 * 控件族公共模板：表单含某类控件时，把该类控件共用的前端模板放到页尾一次
 */
public class ControlTemplateUtil {

	private ControlTemplateUtil() {
	}

	/**
	 * 表单元素中是否有指定控件
	 *
	 * @param elements  表单元素
	 * @param processor 控件名，如 controlFileUpload
	 */
	public static boolean containsControl(List<FormElementTag> elements, String processor) {
		for (int i = 0; elements != null && i < elements.size(); i++) {
			FormElementTag element = elements.get(i);
			// Elements without a tag are skipped, and the processor name must match exactly.
			if (element.getTag() != null && processor.equals(element.getTag().getProcessor())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 表单含指定控件时，渲染该控件族模板并放到 {xform-footer} 处（同 BaseControl.appendTemplate）
	 */
	public static void appendFamilyTemplate(IPage page, StringBuilder template, List<FormElementTag> elements,
			String processor, String templateName) {
		// A null template or a form without the control leaves the page untouched.
		if (template == null || !containsControl(elements, processor)) {
			return;
		}
		String result = ControlHelper.render(templateName, new VelocityContext(), page.getType());
		// The marker is kept and the new template goes right after it, so a later family lands
		// ahead of an earlier one. For example, upload then icon gives FOOTER, icon, upload.
		StringUtil.replace(template, XFormConstants.FOOTER, XFormConstants.FOOTER + "\n" + result + "\n");
	}
}
