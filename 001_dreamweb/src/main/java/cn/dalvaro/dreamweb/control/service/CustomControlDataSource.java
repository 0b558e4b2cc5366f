package cn.dalvaro.dreamweb.control.service;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;

import java.util.List;
import java.util.Map;

import xsf.IContextDictionary;

/**
 * 自定义数据源接口
 */
public interface CustomControlDataSource {
    /**
     * 获取控件数据项
     * @param metaDataEntity 当前控件关联元数据实体
     * @param context 上下文
     * @param businessDataEntity 当前控件对应业务数据数据实体
     * @return List<Map>
     */
    List<Map<String, Object>> items(MetaDataStructEntity metaDataEntity, IContextDictionary context, BusinessDataEntity businessDataEntity);
}
