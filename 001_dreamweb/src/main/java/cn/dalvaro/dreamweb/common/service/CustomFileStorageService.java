package cn.dalvaro.dreamweb.common.service;

import java.io.File;

/**
 * All three methods are abstract; each maps a path or file name string to a File.
 */
public interface CustomFileStorageService {
    String SERVICE_NAME = "customFileStorageService";

    /**
     * 在文件上传前选择压缩文件的本地存储路径
     * 不用压缩的话，可以修改file参数指向指定路径
     *
     * @param file
     * @return
     */
    File beforeUploadFile(String file);

    /**
     * 在文件下载前解压文件
     *
     * @param file
     * @return 解压后的文件路径（不用解压时，返回原文件路径）
     */
    File beforeDownloadFile(String file);


    /**
     * 查找文件
     *
     * @param fileName
     * @return
     */
    File findStorageFile(String fileName);
}
