/*
 * Keeps the metadata structure, field permissions, control tags, business data and expression
 * evaluator for the form being built. getCurrent finds or creates the holder, the static getters
 * read from it, and code that fills the form sets values on the instance it returns. Setting
 * either the business data or the evaluator rebinds the data into the evaluator, so the two
 * setters may be called in either order.
 */
package cn.dalvaro.p1000.module.metadata.context;

import cn.dalvaro.dreamweb.util.ExprEvaluate;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPris;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.ContextMetaDataStructs;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 当前线程正在生成的表单的上下文：元数据结构、字段权限、控件标签、业务数据、表达式求值器。
 * 线程绑定了请求时（RequestContextHolder）挂在请求上，每个请求从空的上下文开始，
 * 线程池中的下一个请求看不到上一个请求的数据；没有请求时挂在线程上。
 */
public class FormContext {

	/**
	 * Keying the request attribute by class name keeps it apart from other attributes stored on
	 * the same request.
	 */
	private static final String REQUEST_KEY = FormContext.class.getName();

	private static final ThreadLocal<FormContext> LOCAL = new ThreadLocal<>();

	private ContextMetaDataStructs contextMetaDataStructs;

	private FlowMetaPris contextFlowMetaPris;

	private List<FormElementTag> contextFormElementTags;

	private BusinessDataEntity businessData;

	private ExprEvaluate exprEvaluate;

	/** 当前上下文，没有时新建 */
	public static FormContext getCurrent() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes != null) {
			Object context = attributes.getAttribute(REQUEST_KEY, RequestAttributes.SCOPE_REQUEST);
			// A missing attribute, or any object under the key that is not a FormContext, is
			// replaced with a fresh context.
			if (!(context instanceof FormContext)) {
				context = new FormContext();
				attributes.setAttribute(REQUEST_KEY, context, RequestAttributes.SCOPE_REQUEST);
			}
			return (FormContext) context;
		}
		FormContext context = LOCAL.get();
		if (context == null) {
			context = new FormContext();
			LOCAL.set(context);
		}
		return context;
	}

	/**
	 * The static getters go through getCurrent, so they never see a null context, but they return
	 * null fields until something sets them.
	 */
	public static ContextMetaDataStructs getContextMetaDataStructs() {
		return getCurrent().contextMetaDataStructs;
	}

	public static FlowMetaPris getContextFlowMetaPris() {
		return getCurrent().contextFlowMetaPris;
	}

	public static BusinessDataEntity getBusinessData() {
		return getCurrent().businessData;
	}

	public void setContextMetaDataStructs(ContextMetaDataStructs contextMetaDataStructs) {
		this.contextMetaDataStructs = contextMetaDataStructs;
	}

	public void setContextFlowMetaPris(FlowMetaPris contextFlowMetaPris) {
		this.contextFlowMetaPris = contextFlowMetaPris;
	}

	public void setContextFormElementTags(List<FormElementTag> contextFormElementTags) {
		this.contextFormElementTags = contextFormElementTags;
	}

	public void setBusinessData(BusinessDataEntity businessData) {
		this.businessData = businessData;
		bindBusinessData();
	}

	public ExprEvaluate getExprEvaluate() {
		return exprEvaluate;
	}

	public void setExprEvaluate(ExprEvaluate exprEvaluate) {
		this.exprEvaluate = exprEvaluate;
		bindBusinessData();
	}

	/** 求值器作用域 "map" 中的 "businessData" 供 SUM_EXPR 等函数读取 */
	private void bindBusinessData() {
		// Nothing is bound until an evaluator exists; when businessData is null the evaluator
		// still receives a map, just an empty one.
		if (exprEvaluate != null) {
			Map<String, Object> map = new HashMap<>();
			if (businessData != null) {
				map.put("businessData", businessData);
			}
			exprEvaluate.putMap(map);
		}
	}
}
