// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): a stored file as the graph API describes it.
package cn.wps.yun.model;

import com.alibaba.fastjson.JSONObject;

public class FileInfo {

	private final String id;
	private final String volumeId;
	private final String parentId;

	public FileInfo(JSONObject json) {
		this.id = json.getString("id");
		this.volumeId = json.getString("volume_id");
		this.parentId = json.getString("parent_id");
	}

	public String getId() {
		return id;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public String getParentId() {
		return parentId;
	}
}
