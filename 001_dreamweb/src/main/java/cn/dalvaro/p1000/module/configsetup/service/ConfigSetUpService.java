package cn.dalvaro.p1000.module.configsetup.service;

/**
 * 配置设置服务（表单页注入，本项目中没有调用的方法）
 */
public interface ConfigSetUpService {
}
