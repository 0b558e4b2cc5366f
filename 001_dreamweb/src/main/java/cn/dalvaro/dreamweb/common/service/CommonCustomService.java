package cn.dalvaro.dreamweb.common.service;

import cn.dalvaro.p1000.control.fileupload.entity.TransferToOfdVO;
import cn.dalvaro.p1000.module.metadata.entity.AttachFileEntity;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;

import xsf.IContextDictionary;
import xsf.web.ui.pojo.from.Form;

/**
 * 提供定制化信息服务
 */
public interface CommonCustomService {
    /**
     * Interface field, implicitly public static final.
     */
    String BEAN_NAME = "commonCustomService";

    /**
     * 返回预览的水印信息
     *
     * @param dictionary
     * @return 水印信息
     */
    default String getPreviewWatermark(User loginUser,IContextDictionary dictionary,String pdfFile) {
        // By default no watermark text is given; implementations override this to return one.
        return null;
    }

    /**
     * 构造定制的用于预览的信息
     *
     * @param dictionary
     */
    default JSONObject getPreviewCustomParams(IContextDictionary dictionary) {
        // Returns a fresh empty object on each call, so a caller can add entries without affecting
        // other calls.
        return new JSONObject();
    }

    /**
     * 此接口专门在控件填充文件中增加信息
     * 例如一些js
     *
     * @param srcLink    资源地址
     * @param formEntity
     * @param request
     */
    default void customIncludeFormResource(StringBuilder srcLink, Form formEntity, HttpServletRequest request) {
    }

    /**
     * 本接口是让用户自己控制表单初始化的参数，不建议用户在其他位置判断注入对象参数
     *
     * @param request
     * @return
     */
    default JSONObject xformInitParams(HttpServletRequest request) {
        // Also a new empty object per call.
        return new JSONObject();
    }

    /**
     * 定制化文件类型数据的模式
     * 也就是可以对删除操作进行处理
     *
     * @param user
     * @param attachFileEntity
     * @param isAllowMaintain
     * @param dictionary
     * @return
     */
    default Integer deleteModeForFileUpload(User user, AttachFileEntity attachFileEntity, boolean isAllowMaintain, IContextDictionary dictionary) {
        // Boxed Integer, so the default can return null instead of a mode number.
        return null;
    }

    /**
     * 定制化导出文件的zip文件名称
     *
     * @param config
     * @param dictionary
     * @return
     */
    default String customExportFileZipName(JSONObject config, IContextDictionary dictionary) {
        // By default no zip name is given; override to return one.
        return null;
    }

    /**
     * 定制化批量下载的zip文件名称
     *
     * @param attachArray
     * @param dictionary
     * @return
     */
    default String customBatchDownloadZipName(JSONArray attachArray, IContextDictionary dictionary) {
        // By default no zip name is given; override to return one.
        return null;
    }

    /**
     * 定制化文件下载时候的名称修改
     *
     * @param attachFileEntity
     * @param dictionary
     * @return
     */
    default String customDownloadFileName(BusinessDataEntity attachFileEntity, IContextDictionary dictionary) {
        // By default the name is left unchanged; override to return a replacement.
        return null;
    }

    /**
     * 获取文件转换格式的相关信息
     * @param jsonObject
     * @return
     */
    default TransferToOfdVO getChangeFileInfo(JSONObject jsonObject){
        // By default no conversion info is given.
        return null;
    }
}
