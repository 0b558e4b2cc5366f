/*
 * Lists the attachment categories a user may upload at the current flow node. It loads the node's
 * metadata permissions through BusinessDataUtil and keeps the editable entries whose key starts
 * with "attach".
 */
package cn.dalvaro.mobile.p1000.module.attachment.service;

import cn.dalvaro.mobile.p1000.common.util.BusinessDataUtil;
import cn.dalvaro.mobile.p1000.module.attachment.entity.Attachment;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPri;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import xsf.IContextDictionary;

/**
 * 移动端附件
 */
@Service
public class AttachmentService {

	@Autowired
	private BusinessDataUtil businessDataUtil;

	/**
	 * 当前流程节点可上传的附件类型：节点权限中以attach开头且可编辑的项，每项为 {metaKey}
	 */
	public List<Map<String, Object>> getUploadAttachmentType(Attachment attachment, IContextDictionary dict) {
		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		FlowMetaPris pris = businessDataUtil.getFlowMetaPris(attachment.getModuleId(), attachment.getFlowId(),
				attachment.getNodeId(), dict);
		// Null permissions or a null permission map give an empty list, never null.
		if (pris != null && pris.getFlowMetas() != null) {
			for (Map.Entry<String, FlowMetaPri> item : pris.getFlowMetas().entrySet()) {
				// The prefix test is case-sensitive: "attachMain" passes, "AttachMain" does not.
				// Entries with a null permission are skipped, and results follow the map's
				// iteration order.
				if (item.getKey().startsWith("attach") && item.getValue() != null && item.getValue().isAllowEdit()) {
					// Each result is a one-entry map such as {"metaKey": "attachMain"}.
					Map<String, Object> type = new HashMap<String, Object>();
					type.put("metaKey", item.getKey());
					types.add(type);
				}
			}
		}
		return types;
	}
}
