/*
 * No-op ServiceFilter: both hooks ignore their input and return SuperKit.success().
 */
package cn.dalvaro.dreamweb.interceptor;

import cn.dalvaro.dreamweb.bean.MessageBean;
import cn.dalvaro.p1000.util.SuperKit;

public class BaseServiceFilter implements ServiceFilter {

	public MessageBean beforefilter(Object[] args) {
		return SuperKit.success();
	}

	public MessageBean afterFilter(Object resultData) {
		return SuperKit.success();
	}
}
