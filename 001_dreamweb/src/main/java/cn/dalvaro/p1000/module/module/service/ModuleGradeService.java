package cn.dalvaro.p1000.module.module.service;

import cn.dalvaro.p1000.module.userinfo.entity.User;

/**
 * 模块分级设置
 */
public interface ModuleGradeService {

	/**
	 * 模块的流程范围（G_MODULE.FLOW_RANGE）："2" 为流程定义在根单位
	 */
	String getFlowRange(String moduleId, User user);
}
