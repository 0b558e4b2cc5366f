package cn.dalvaro.p1000.module.metadata.entity;

/**
 * 子表单区域的一行；行主键值存放在以子表单标识为键的元数据的 value 字段中
 */
public class SubRowMetaDataEntity extends RowMetaDataEntity {
}
