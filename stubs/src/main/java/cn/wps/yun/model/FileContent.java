// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): where the content of a file can be fetched.
package cn.wps.yun.model;

public class FileContent {

	/** 相对文件主机的下载地址 */
	private final String url;

	public FileContent(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
