/*
 * Runs before request-mapped controller methods in packages matching the prefix, and rejects a
 * call with a FORBIDDEN LicAuthException when the license does not grant it. The verdict is worked
 * out once per class name and method name. To get it, the injected Lic is asked with the package's
 * product id and the LicEdition found on the method or its class. The verdict is then cached in a
 * static map shared by every instance, so later calls skip the lookup.
 */
package cn.dalvaro.dreamweb.aop;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.LicAuthException;
import cn.dalvaro.dreamweb.lic.Lic;
import cn.dalvaro.dreamweb.lic.LicEdition;
import cn.dalvaro.dreamweb.lic.LicEditionEnum;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Aspect
@Component
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class LicAspect {

    /**
     * Regular expression matched against the whole package name; cn.dalvaro.p1005.web matches,
     * while packages outside the prefix pass through with no check.
     */
    private static final String packagePrefix = "^cn.dalvaro.p1.+";
    private static Map<String, Boolean> map = new HashMap<String, Boolean>();
    @Autowired
    private Lic lic;

    @Before("@annotation(org.springframework.web.bind.annotation.RequestMapping), @annotation(org.springframework.web.bind.annotation.GetMapping), @annotation(org.springframework.web.bind.annotation.PostMapping)")
    public Object before(JoinPoint joinPoint) throws Throwable {
        Class clazz = joinPoint.getTarget().getClass();
        String packageName = clazz.getPackage().getName();
        if (packageName.matches(packagePrefix)) {
            String methodName = joinPoint.getSignature().getName();
            // The key holds no parameter types, so overloads of one method share a cached
            // decision.
            String key = clazz.getName() + "." + methodName;
            Boolean isAllowed = map.get(key);
            if (isAllowed != null) {
                if (isAllowed) {
                    return null;
                } else {
                    throw new LicAuthException(HttpStatus.FORBIDDEN, ErrorStatus.AUTH_FUNCTION_NOT_GRANT);
                }
            }

            // Third dot-separated segment, e.g. cn.dalvaro.p1005.web gives p1005.
            String productId = getProductId(packageName);
            boolean result = true;
            // Product p1001 is never checked against Lic and is cached as allowed.
            if (!"p1001".equalsIgnoreCase(productId)) {
                LicEditionEnum licEditionEnum = null;
                Class<?>[] parameterTypes = ((MethodSignature)joinPoint.getSignature()).getMethod().getParameterTypes();
                // Only public methods are found by getMethod; a method-level LicEdition wins over
                // one on the class, and with neither, Lic receives a null edition.
                Method method = clazz.getMethod(methodName, parameterTypes);
                LicEdition licEdition = method.getAnnotation(LicEdition.class);
                if (licEdition == null) {
                    licEdition = joinPoint.getTarget().getClass().getAnnotation(LicEdition.class);
                }

                if (licEdition != null) {
                    licEditionEnum = licEdition.value();
                }

                result = lic.validate(productId, licEditionEnum);
            }

            // Stored before throwing, so a denied key keeps failing from the cache without asking
            // Lic again.
            map.put(key, result);

            if (!result) {
                throw new LicAuthException(HttpStatus.FORBIDDEN, ErrorStatus.AUTH_FUNCTION_NOT_GRANT);
            }
        }

        return null;
    }

    private String getProductId(String packageName) {
        return packageName.split("\\.")[2];
    }
}
