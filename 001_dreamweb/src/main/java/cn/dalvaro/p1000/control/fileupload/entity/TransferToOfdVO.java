/*
 * Serializable value object for OFD conversion information; it holds no fields beyond its serial
 * version.
 */
package cn.dalvaro.p1000.control.fileupload.entity;

import java.io.Serializable;

/**
 * 文件格式转换（转 OFD）信息（CommonCustomService.getChangeFileInfo 的返回值）
 */
public class TransferToOfdVO implements Serializable {

	private static final long serialVersionUID = 1L;
}
