/*
 * Serializable carrier for file-download request parameters; it declares no fields beyond its
 * serial version.
 */
package cn.dalvaro.p1000.control.fileupload.entity;

import java.io.Serializable;

/**
 * 文件下载请求参数（交给 CustomFileService.beforeDownloadFile 的扩展点）
 */
public class FileForm implements Serializable {

	private static final long serialVersionUID = 1L;
}
