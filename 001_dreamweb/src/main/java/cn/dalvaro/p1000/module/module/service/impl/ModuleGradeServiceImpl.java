/*
 * Answers the module flow-range query by asking the form DAO for the module record and reading its
 * flowRange property as a string.
 */
package cn.dalvaro.p1000.module.module.service.impl;

import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.p1000.module.module.service.ModuleGradeService;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModuleGradeServiceImpl implements ModuleGradeService {

	@Autowired
	private XFormDao xformDao;

	@Override
	public String getFlowRange(String moduleId, User user) {
		// The module is fetched by ID on every call, and nothing is cached here.
		return JSONUtil.getString(xformDao.getModule(moduleId), "flowRange");
	}
}
