/*
 * Wraps each method carrying ServiceFilterChain and runs every listed ServiceFilter, fetched as a
 * Spring bean, both before and after the call. A filter returning a non-success MessageBean stops
 * the chain, and its message is returned in place of the method's result.
 */
package cn.dalvaro.dreamweb.aop;

import cn.dalvaro.dreamweb.annotation.ServiceFilterChain;
import cn.dalvaro.dreamweb.bean.MessageBean;
import cn.dalvaro.dreamweb.interceptor.ServiceFilter;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.web.constant.WebConstants;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ServiceAspect {

	protected static Logger logger = LoggerFactory
			.getLogger(ServiceAspect.class);

	@Around("execution(* *.*(..)) && @annotation(serviceFilterChain)")
	public Object around(ProceedingJoinPoint joinPoint,
			ServiceFilterChain serviceFilterChain) throws Throwable {

		Class<? extends ServiceFilter>[] filters = serviceFilterChain
				.annotationClass();

		for (Class<? extends ServiceFilter> filter : filters) {
			ServiceFilter serviceFilter = SpringContextUtil
					.getBean(filter);
			// Filters run in annotation order; the first failure returns before proceed, so the
			// method and any later filters are skipped.
			MessageBean message = serviceFilter.beforefilter(joinPoint.getArgs());
			if (!WebConstants.MESSAGE_TYPE_SUCCESS.equals(message.getType())) {
				return message;
			}
		}

		Object result = joinPoint.proceed();


		for (Class<? extends ServiceFilter> filter : filters) {
			ServiceFilter serviceFilter = SpringContextUtil
					.getBean(filter);
			// After-filters see the real result and run in the same order; with an empty list the
			// result passes straight through.
			MessageBean message = serviceFilter.afterFilter(result);
			if (!WebConstants.MESSAGE_TYPE_SUCCESS.equals(message.getType())) {
				return message;
			}
		}

		return result;
	}


}
