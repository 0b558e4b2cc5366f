/*
 * Runs before each request-mapped controller method and throws a FORBIDDEN license-overdue error
 * once the Lic expiry date has passed. Instance fields remember the last verdict and the day it
 * was last confirmed. After a passing check, most calls therefore skip the date comparison.
 */
package cn.dalvaro.dreamweb.aop;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.LicAuthException;
import cn.dalvaro.dreamweb.lic.Lic;
import cn.dalvaro.dreamweb.util.DateFormatUtil;
import cn.dalvaro.dreamweb.util.StringUtil;

import java.util.Date;
import java.util.Random;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Aspect
@Component
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class LicTermAspect {

    private String lastDate;
    private boolean lastValidate = false;
    private Random random = new Random();
    @Autowired
    private Lic lic;

    @Before("@annotation(org.springframework.web.bind.annotation.RequestMapping), @annotation(org.springframework.web.bind.annotation.GetMapping), @annotation(org.springframework.web.bind.annotation.PostMapping)")
    public Object before(JoinPoint joinPoint) throws Throwable {
        if (lastValidate) {
            // nextInt(100) gives 0 to 99, so about one call in 100 rechecks once the last check
            // passed.
            int num = random.nextInt(100);
            if (num != 50) {
                return null;
            }
        }

        if (lic != null) {
            Date now = new Date();
            String nowStr = DateFormatUtil.formatDate(now);
            // Fails only when today differs from the recorded day and now is after expiry; e.g. if
            // lastDate is the expiry day itself, later calls that same day still pass.
            if (!nowStr.equalsIgnoreCase(lastDate) && now.after(lic.getExpiryDate())) {
                lastValidate = false;
            } else {
                lastValidate = true;
            }

            if (lastValidate) {
                if (StringUtil.isEmpty(lastDate) || !lastDate.equalsIgnoreCase(nowStr)) {
                    lastDate = nowStr;
                }
            }
        }

        // If lic is null, lastValidate keeps its earlier value, which starts as false.
        if (!lastValidate) {
            throw new LicAuthException(HttpStatus.FORBIDDEN, ErrorStatus.AUTH_LICENSE_OVERDUE);
        }

        return null;
    }
}
