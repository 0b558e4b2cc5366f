// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): answer to the commit of an upload transaction.
package cn.wps.yun.model;

public class UploadTransactionPatchResponse {

	private final FileInfo file;

	public UploadTransactionPatchResponse(FileInfo file) {
		this.file = file;
	}

	public FileInfo getFile() {
		return file;
	}
}
