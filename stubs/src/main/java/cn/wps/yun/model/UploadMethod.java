// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): HTTP method of the content upload.
package cn.wps.yun.model;

public enum UploadMethod {
	POST
}
