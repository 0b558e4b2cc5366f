/*
 * Holds mobile feature switches, read once from the application settings when the class loads,
 * with false passed as the default for FeatureFormCrossOrigin.
 */
package cn.dalvaro.mobile.p1000.common.setting;

import xsf.resource.ResourceManager;

/**
 * 移动端功能开关（应用配置）
 */
public class Feature {

	/** 移动端表单跨域访问（FeatureFormCrossOrigin），开启时移动端表单不加安全响应头 */
	public static boolean FEATURE_FORM_CROSS_ORIGIN = ResourceManager.getAppKey("FeatureFormCrossOrigin", false);

	private Feature() {
	}
}
