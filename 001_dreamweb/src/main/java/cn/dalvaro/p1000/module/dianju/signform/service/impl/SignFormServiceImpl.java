/*
 * Counts the handwriting sign records of one document whose file was updated after signing, and
 * returns the number under "count".
 */
package cn.dalvaro.p1000.module.dianju.signform.service.impl;

import cn.dalvaro.p1000.module.dianju.signform.service.SignFormService;

import com.alibaba.fastjson.JSONObject;

import org.springframework.stereotype.Service;

import xsf.data.DBManager;
import xsf.data.Sql;

@Service
public class SignFormServiceImpl implements SignFormService {

	@Override
	public JSONObject getChangedHandwritingAttach(String pk) {
		// A row with a null FILE_UPDATE_TIME or SIGN_TIME fails the SQL comparison and is not
		// counted.
		Sql sql = new Sql("SELECT COUNT(*) FROM G_SIGN_FORM WHERE INFO_ID = ? AND FILE_UPDATE_TIME > SIGN_TIME");
		sql.addParameter("INFO_ID", pk);
		JSONObject result = new JSONObject();
		result.put("count", DBManager.getFieldLongValue(sql));
		return result;
	}
}
