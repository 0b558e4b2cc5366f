/*
 * Serves two form helpers: the extra page number, read straight from the request dictionary, and a
 * master template's content, read through XFormDao.
 */
package cn.dalvaro.p1000.module.common.service.impl;

import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.p1000.module.common.service.CommonService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import xsf.IContextDictionary;

@Service
public class CommonServiceImpl implements CommonService {

	@Autowired
	private XFormDao xformDao;

	@Override
	public Integer getExtraPageNumByDict(String pk, IContextDictionary dict) {
		// pk is not used; the number comes only from the dictionary entry extraPage.
		return dict.getInt("extraPage");
	}

	@Override
	public String getMastTemplate(String master) {
		return JSONUtil.getString(xformDao.getTemplate(master), "templateContent", null);
	}
}
