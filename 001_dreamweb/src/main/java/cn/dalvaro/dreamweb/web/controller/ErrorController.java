/*
 * Exposes /error/rethrow, which takes an exception a filter stored in the FILTER_EX request
 * attribute and throws it again from inside a controller, copying the __rethrowRequest and
 * __rethrowReferer request attributes into its extras map. A GeneralServiceException is rethrown
 * unchanged, any other Exception is wrapped in a RethrowException, and anything else is only
 * logged.
 */
package cn.dalvaro.dreamweb.web.controller;

import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.exception.RethrowException;
import cn.dalvaro.dreamweb.web.controller.base.BaseController;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ErrorController extends BaseController {
	
	 @Resource
	    private HttpServletRequest request;
	 
	 /**
	  * 重新抛出过滤器中记录的异常（请求属性FILTER_EX）。
	  */
	 @RequestMapping("/error/rethrow")
	 public void rethrow() throws Exception {
		 Object ex = request.getAttribute("FILTER_EX");
		 if(ex instanceof GeneralServiceException){
			 GeneralServiceException ge = (GeneralServiceException)ex;
			 // Extras can be null here, in which case the exception is rethrown without the
			 // request and referer entries.
			 if(ge.getExtras() != null){
				 ge.getExtras().put("__rethrowRequest", request.getAttribute("__rethrowRequest"));
				 ge.getExtras().put("__rethrowReferer", request.getAttribute("__rethrowReferer"));
			 }
			 throw ge;
		 }else if(ex instanceof Exception){
			 RethrowException reEx = new RethrowException((Exception)ex);
			 reEx.getExtras().put("__rethrowRequest", request.getAttribute("__rethrowRequest"));
			 reEx.getExtras().put("__rethrowReferer", request.getAttribute("__rethrowReferer"));
			 
			 throw reEx;
		 }else{
			 // A non-exception or absent attribute is only logged, and the endpoint then returns
			 // normally with an empty body.
			 if(ex!=null){
				 log.error("ex is not exception:"+ex.toString());
			 }else{
				 log.error("ex is null");
			 }
		 }
	 }
}
