package cn.dalvaro.dreamweb.control.service;

import cn.dalvaro.dreamweb.control.base.BaseControl;
import cn.dalvaro.dreamweb.control.constant.ControlType;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPri;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;

import com.alibaba.fastjson.JSONObject;

import org.apache.velocity.VelocityContext;

/**
 * 自定义控件渲染接口
 */
public interface CustomControlRender {
    /**
     * 渲染前处理
     * @param context 渲染上下文,用于获取渲染变量
     * @param item 控件类型
     * @param controlName 控件名称
     * @param jsonConfig jsonConfig
     * @param value value
     * @param before 上一次渲染模板内容
     * @param structEntity 当前控件关联元数据实体
     * @param flowMetaPri flowMetaPri
     * @param themes themes
     * @param baseControl 当前控件
     * @return String
     */
    String beforeRender(VelocityContext context, ControlType item,String controlName, JSONObject jsonConfig,String value,String before,MetaDataStructEntity structEntity,
                        FlowMetaPri flowMetaPri, String themes, BaseControl baseControl);
}
