/*
 * Gives each web request one DataGridContext, stored as a request attribute. When no request is
 * bound to the thread, a per-thread instance is used instead.
 */
package cn.dalvaro.p1000.module.datagrid.context;

import cn.dalvaro.dreamweb.util.ExprEvaluate;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 列表页的上下文（表单上下文没有求值器时使用），与 FormContext 一样按请求绑定；
 * 本项目中没有列表页设置求值器，getExprEvaluate 为 null
 */
public class DataGridContext {

	private static final String REQUEST_KEY = DataGridContext.class.getName();

	private static final ThreadLocal<DataGridContext> LOCAL = new ThreadLocal<>();

	private ExprEvaluate exprEvaluate;

	/** 当前上下文，没有时新建 */
	public static DataGridContext getCurrent() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes != null) {
			Object context = attributes.getAttribute(REQUEST_KEY, RequestAttributes.SCOPE_REQUEST);
			// A missing attribute, or one of another type, is replaced, so the cast below cannot
			// fail.
			if (!(context instanceof DataGridContext)) {
				context = new DataGridContext();
				attributes.setAttribute(REQUEST_KEY, context, RequestAttributes.SCOPE_REQUEST);
			}
			return (DataGridContext) context;
		}
		// Outside a request the instance lives in the ThreadLocal and is reused by later calls on
		// the same thread.
		DataGridContext context = LOCAL.get();
		if (context == null) {
			context = new DataGridContext();
			LOCAL.set(context);
		}
		return context;
	}

	public ExprEvaluate getExprEvaluate() {
		return exprEvaluate;
	}
}
