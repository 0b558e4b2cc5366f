package cn.dalvaro.dreamweb.control.service;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import xsf.IContextDictionary;

/**
 * 控件相关处理service
 */
public interface ControlService {
    /**
     * 获取控件的代码项
     * @param metaDataStruct 当前控件关联元数据实体
     * @param context 上下文
     * @param dataContext 当前控件对应业务数据实体
     * @param numPerLine 每行选项数
     * @return List<Map>
     */
    List<Map<String, Object>> getCode (MetaDataStructEntity metaDataStruct,IContextDictionary context,BusinessDataEntity dataContext,String numPerLine);

    /**
     * This is the same lookup as the overload above, with an extra JSON config for the current
     * control. Callers that have no control config should use the four-argument form.
     */
    List<Map<String, Object>> getCode (MetaDataStructEntity metaDataStruct,IContextDictionary context,BusinessDataEntity dataContext,String numPerLine,JSONObject config);
    /**
     * 根据名称获取代码项
     * @param name 名称
     * @return List<Map>
     */
    List<Map<String, Object>> getCode (String name);
    /**
     * 根据名称和id获取代码项
     * @param name 名称
     * @param id id
     * @return List<Map>
     */
    List<Map<String, Object>> getCode (String name,String id);
    /**
     * 根据名称、id、单位和人员获取代码项
     * @param name 名称
     * @param id id
     * @param unitId 单位主键
     * @param userId 人员主键
     * @param dataContext 上下文
     * @return List<Map>
     */
    List<Map<String, Object>> getCode (String name,String id,String unitId,String userId,IContextDictionary dataContext);
}
