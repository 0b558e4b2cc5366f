/*
 * Handles file-code controls after the main form controls are generated by having
 * ControlTemplateUtil append the file-code template to the page content for elements of that
 * control type. The business data argument is not used.
 */
package cn.dalvaro.p1000.control.filecode.service.impl;

import cn.dalvaro.dreamweb.control.constant.ControlConstants;
import cn.dalvaro.dreamweb.xform.XFormPage;
import cn.dalvaro.p1000.control.filecode.service.FileCodeService;
import cn.dalvaro.p1000.control.util.ControlTemplateUtil;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FileCodeServiceImpl implements FileCodeService {

	@Override
	public void process(XFormPage page, StringBuilder template, BusinessDataEntity data, List<FormElementTag> elements) {
		ControlTemplateUtil.appendFamilyTemplate(page, template, elements, ControlConstants.CONTROL_FILECODE,
				ControlConstants.FILECODE_TEMPLATE);
	}
}
