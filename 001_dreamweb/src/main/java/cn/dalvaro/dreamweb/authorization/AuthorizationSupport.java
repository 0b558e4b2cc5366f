/*
 * Decides whether the logged-in user may call a Spring handler method, using the Authorization
 * annotation on the method or, failing that, on its bean class. It returns true to let the request
 * go on. When access is refused, it logs the class and method and throws a FORBIDDEN
 * GeneralServiceException; false is never returned. A held privilege grants access first, and
 * user-type rules apply after that.
 */
package cn.dalvaro.dreamweb.authorization;

import cn.dalvaro.dreamweb.annotation.Authorization;
import cn.dalvaro.dreamweb.common.constant.UserType;
import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.p1000.module.privilege.privilege.PrivilegeUtil;
import cn.dalvaro.p1000.module.userinfo.constant.UserInfoConstant;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;

@Component
public class AuthorizationSupport {

	private static final Logger logger = Logger
			.getLogger(AuthorizationSupport.class);

	public boolean interceptor(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		Authorization auth = null;
		HandlerMethod handlerMethod = null;
		if (handler instanceof HandlerMethod) {
			handlerMethod = (HandlerMethod) handler;
		}
		String methodName = null;
		if (handlerMethod != null) {
			auth = handlerMethod.getMethodAnnotation(Authorization.class);
			if (handlerMethod.getMethod() != null) {
				methodName = handlerMethod.getMethod().getName();
			}
		}
		String className = "";
		Class<?> clazz = null;
		Authorization classAnnotation = null;
		if (handlerMethod != null) {
			clazz = handlerMethod.getBeanType();
			if (clazz != null) {
				className = clazz.getName();
				// getDeclaredAnnotation reads only the class's own annotation, not one inherited
				// from a superclass.
				classAnnotation = clazz.getDeclaredAnnotation(Authorization.class);
			}
		}
		if (auth == null && classAnnotation != null) {
			auth = classAnnotation;
		}
		// Handlers that are not a HandlerMethod, or that carry no annotation, are let through.
		if (auth == null) {
			return true;
		}
		String errorMsg = ErrorStatus.SECURITY_PRIVILEGE_EXCEED.getMessage()
				+ " class=" + className + ", method=" + methodName;
		User user = SuperKit.getLoginedUser(request);
		if (user == null) {
			logger.error(errorMsg);
			throw new GeneralServiceException(HttpStatus.FORBIDDEN,
					ErrorStatus.SECURITY_PRIVILEGE_EXCEED);
		}
		String[] privileges = auth.privilege();
		if (privileges != null && privileges.length > 0) {
			// When privileges are listed but not held, the check falls through to the user-type
			// rules rather than failing.
			if (PrivilegeUtil.hasPrivileges(user, privileges)) {
				return true;
			}
		}
		int currentUserType = ValueUtil.getInt(user.getUserType());
		int currentUserType2 = ValueUtil.getInt(user.getUserType2());
		UserType[] userTypes = auth.value();
		if (userTypes.length == 0) {
			// With no user types listed, either type above the common user level is enough;
			// userType2 is consulted only here.
			if ( currentUserType > UserInfoConstant.COMMON_USER_TYPE ||
					currentUserType2 > UserInfoConstant.COMMON_USER_TYPE
			        ) {
				return true;
			} else {
				logger.error(errorMsg);
				throw new GeneralServiceException(HttpStatus.FORBIDDEN,
						ErrorStatus.SECURITY_PRIVILEGE_EXCEED);
			}
		}

		boolean contains = false;
		// Only userType is compared: strict mode needs equality with one listed type, otherwise
		// any listed value at or below it passes; e.g. type 3 against a listed 2 passes normally
		// but fails in strict mode.
		for (UserType userType : userTypes) {
			if (auth.strictMode()) {
				if (currentUserType == userType.getValue()) {
					contains = true;
					break;
				}
			} else {
				if (currentUserType >= userType.getValue()) {
					contains = true;
					break;
				}
			}
		}

		if (contains) {
			return true;
		}
		logger.error(errorMsg);
		throw new GeneralServiceException(HttpStatus.FORBIDDEN,
				ErrorStatus.SECURITY_PRIVILEGE_EXCEED);
	}

}
