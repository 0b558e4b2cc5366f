// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): request for an online editor address.
package cn.wps.yun.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 在线编辑请求：外部用户、单位、是否同步账号、是否留历史版本、是否可写（"1"可写，"0"只读）
 */
public class WebofficeEditorGetUrlRequest {

	private String extUserid;
	private String extUsername;
	private String accountSync;
	private String extCompanyid;
	private String history;
	private String write;

	public void setExtUserid(String extUserid) {
		this.extUserid = extUserid;
	}

	public void setExtUsername(String extUsername) {
		this.extUsername = extUsername;
	}

	public void setAccountSync(String accountSync) {
		this.accountSync = accountSync;
	}

	public void setExtCompanyid(String extCompanyid) {
		this.extCompanyid = extCompanyid;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public void setWrite(String write) {
		this.write = write;
	}

	/** 请求体 */
	public JSONObject toJson() {
		JSONObject o = new JSONObject(true);
		o.put("ext_userid", extUserid);
		o.put("ext_username", extUsername);
		o.put("account_sync", accountSync);
		o.put("ext_companyid", extCompanyid);
		o.put("history", history);
		o.put("write", write);
		return o;
	}
}
