// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): request that opens an upload transaction.
package cn.wps.yun.model;

/**
 * 上传事务：文件名、大小、重名处理、上传方式，filePath 为待上传的本地文件
 */
public class UploadTransactionCreateRequest {

	private String fileName;
	private long fileSize;
	private UploadConflictBehavior fileNameConflictBehavior;
	private UploadMethod uploadMethod;
	private String filePath;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public UploadConflictBehavior getFileNameConflictBehavior() {
		return fileNameConflictBehavior;
	}

	public void setFileNameConflictBehavior(UploadConflictBehavior fileNameConflictBehavior) {
		this.fileNameConflictBehavior = fileNameConflictBehavior;
	}

	public UploadMethod getUploadMethod() {
		return uploadMethod;
	}

	public void setUploadMethod(UploadMethod uploadMethod) {
		this.uploadMethod = uploadMethod;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
