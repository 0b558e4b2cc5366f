/*
 * Adds the file-upload control family's shared front-end template to the page footer when any form
 * element uses that control; the business data argument is not read.
 */
package cn.dalvaro.p1000.control.fileupload.service.impl;

import cn.dalvaro.dreamweb.control.constant.ControlConstants;
import cn.dalvaro.dreamweb.xform.XFormPage;
import cn.dalvaro.p1000.control.fileupload.service.FileUploadService;
import cn.dalvaro.p1000.control.util.ControlTemplateUtil;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FileUploadServiceImpl implements FileUploadService {

	@Override
	public void process(XFormPage page, StringBuilder template, BusinessDataEntity data, List<FormElementTag> elements) {
		// This is a no-op when the template is null or no element's tag processor equals
		// CONTROL_FILE_UPLOAD.
		ControlTemplateUtil.appendFamilyTemplate(page, template, elements, ControlConstants.CONTROL_FILE_UPLOAD,
				ControlConstants.FILEUPLOAD_TEMPLATE);
	}
}
