package cn.dalvaro.dreamweb.common.service;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;

import com.alibaba.fastjson.JSONObject;

import xsf.IContextDictionary;
import xsf.data.DataRow;

/**
 * 自定义实现控件显示的条件，根据需要，来确定是否需要实现，默认为显示
 */
public interface CustomShowConditionService {
    /**
     * 是否显示
     *
     * @param businessData 流程或其他业务数据
     * @param dictionary   当前上下文
     * @return true 显示 false不显示
     */
    boolean show(BusinessDataEntity businessData, IContextDictionary dictionary);

    /**
     * Row-aware overload. By default it ignores row and calls the two-argument show, so
     * implementers only need to override that one.
     */
    default boolean show(BusinessDataEntity businessDataEntity, IContextDictionary dictionary, SubRowMetaDataEntity row) {
        return show(businessDataEntity, dictionary);
    }

    /**
     * 列表显示条件
     *
     * @param dbData       查询数据
     * @param businessData 流程或其他业务数据，没有查询时其他模块使用
     * @param dictionary   当前上下文
     * @return 是否显示该行
     */
    default boolean listShow(DataRow dbData, JSONObject businessData, IContextDictionary dictionary) {
        // By default every list row stays visible.
        return true;
    }
}
