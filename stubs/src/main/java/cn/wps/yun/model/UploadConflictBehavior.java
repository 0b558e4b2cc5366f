// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): what the server does when the file name exists.
package cn.wps.yun.model;

public enum UploadConflictBehavior {
	/** 重名时由服务端改名 */
	RENAME("rename");

	private final String value;

	UploadConflictBehavior(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
