package cn.dalvaro.p1000.module.metadata.entity;

/**
 * 业务数据的一个附件（附件控件交给 CommonCustomService.deleteModeForFileUpload 的对象）
 */
public class AttachFileEntity {
}
