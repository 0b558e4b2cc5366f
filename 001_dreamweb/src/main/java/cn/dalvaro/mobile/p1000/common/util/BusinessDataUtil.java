/*
 * Spring bean for mobile forms. It loads a record's business data, chooses the unit whose flow
 * configuration applies, and fills node-level metadata permissions, delegating to the metadata and
 * config-item services.
 */
package cn.dalvaro.mobile.p1000.common.util;

import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPris;
import cn.dalvaro.p1000.module.configitem.service.ConfigItemService;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.service.MetaDataService;
import cn.dalvaro.p1000.util.SuperKit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import xsf.ContextDictionary;
import xsf.IContextDictionary;

/**
 * 移动端业务数据
 */
@Component
public class BusinessDataUtil {

	@Autowired
	private MetaDataService metaDataService;

	@Autowired
	private ConfigItemService configItemService;

	/**
	 * 记录pk的业务数据：依次按各模块加载，都没有时为空的业务数据
	 */
	public BusinessDataEntity getBusinessDataEntity(String pk, String[] moduleIds) {
		// Modules are tried in array order and the first non-null result wins. A null array or no
		// match returns a new empty entity, never null.
		if (moduleIds != null) {
			for (String moduleId : moduleIds) {
				// Each lookup gets its own dictionary holding only pk and the current moduleId.
				IContextDictionary dict = new ContextDictionary();
				dict.put("pk", pk);
				dict.put("moduleId", moduleId);
				BusinessDataEntity data = metaDataService.loadBusinessDatas(dict);
				if (data != null) {
					return data;
				}
			}
		}
		return new BusinessDataEntity();
	}

	/**
	 * 记录适用的流程配置所属单位：多租户逻辑隔离时为当前租户单位（此时用户只能打开本租户创建的记录），否则为根单位
	 */
	public String getFlowUnitId(String moduleId, String pk) {
		// moduleId and pk are not used. The result depends only on whether the system divides data
		// logically by tenant.
		return SuperKit.isLogicSystemDivide() ? SuperKit.getTenantUnitId() : SuperKit.getRootUnitId();
	}

	/**
	 * 流程节点的元数据权限
	 */
	public FlowMetaPris getFlowMetaPris(String moduleId, String flowId, String nodeId, IContextDictionary dict) {
		FlowMetaPris pris = new FlowMetaPris(moduleId, flowId, nodeId, dict);
		// The service fills the permissions into pris in place, and that same object is returned.
		configItemService.loadContextFlowMetaPris(pris);
		return pris;
	}
}
