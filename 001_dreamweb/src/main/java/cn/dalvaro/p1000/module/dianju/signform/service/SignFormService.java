package cn.dalvaro.p1000.module.dianju.signform.service;

import com.alibaba.fastjson.JSONObject;

/**
 * 点聚手写签批单
 */
public interface SignFormService {

	/**
	 * 文档中签批后又被修改过的手写签批附件
	 *
	 * @param pk 文档主键
	 * @return {"count": 条数}
	 */
	JSONObject getChangedHandwritingAttach(String pk);
}
