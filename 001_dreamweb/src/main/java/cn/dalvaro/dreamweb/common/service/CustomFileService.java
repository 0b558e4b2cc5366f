/*
 * Declares one hook for work before a file download, taking the file parameters, context and user;
 * SERVICE_NAME holds customFileService as a constant.
 */
package cn.dalvaro.dreamweb.common.service;

import cn.dalvaro.p1000.control.fileupload.entity.FileForm;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import xsf.IContextDictionary;

public interface  CustomFileService {

    String SERVICE_NAME = "customFileService";

    /**
     * 扩展文件下载服务
     * 请根据业务需求,对此接口进行实现
     * @param fileParam
     * @param dictionary
     */
    void beforeDownloadFile(FileForm fileParam, IContextDictionary dictionary, User user);
}
