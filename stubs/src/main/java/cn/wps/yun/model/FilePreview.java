// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): preview address of a file.
package cn.wps.yun.model;

public class FilePreview {

	private final String url;

	public FilePreview(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
