// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): online editor address with its tokens.
package cn.wps.yun.model;

public class FileEditor {

	private final String url;
	private final String apptoken;
	private final String wpsSid;

	public FileEditor(String url, String apptoken, String wpsSid) {
		this.url = url;
		this.apptoken = apptoken;
		this.wpsSid = wpsSid;
	}

	public String getUrl() {
		return url;
	}

	public String getApptoken() {
		return apptoken;
	}

	public String getWpsSid() {
		return wpsSid;
	}
}
