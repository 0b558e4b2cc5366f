/*
 * Hook pair that takes call arguments or a result object and answers with a MessageBean.
 */
package cn.dalvaro.dreamweb.interceptor;

import cn.dalvaro.dreamweb.bean.MessageBean;

public interface ServiceFilter {
	public MessageBean beforefilter(Object[] args);

	public MessageBean afterFilter(Object resultData);
}
