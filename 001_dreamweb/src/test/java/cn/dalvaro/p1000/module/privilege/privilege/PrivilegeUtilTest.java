/*
 * Seeds privilege rows for two users, then runs AuthorizationSupport.interceptor for each against
 * a handler whose @Authorization names a user type and two privilege entries. U1, holding
 * LOG-READ, must be admitted, and U2, holding OTHER, must be refused with a 403
 * GeneralServiceException.
 */
package cn.dalvaro.p1000.module.privilege.privilege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.annotation.Authorization;
import cn.dalvaro.dreamweb.authorization.AuthorizationSupport;
import cn.dalvaro.dreamweb.common.constant.UserType;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.method.HandlerMethod;

/** Privileges as AuthorizationSupport checks them for a handler marked @Authorization(privilege = ...). */
class PrivilegeUtilTest {

    /** A handler as a controller declares it: super admins, or users holding one of the privileges. */
    static class Handler {
        /**
         * Neither stored code equals a whole entry: LOG-READ matches only as one part of the
         * second entry, and OTHER matches neither entry.
         */
        @Authorization(value = UserType.SUPER_ADMIN, privilege = {"FORM-DESIGN", "CACHE-ADMIN,LOG-READ"})
        public void handle() {
        }
    }

    /**
     * Runs once for the class; clearing the table first keeps rows from earlier runs from changing
     * who holds a privilege.
     */
    @BeforeAll
    static void storePrivileges() {
        TestContext.get();
        TestDb.clear("G_USER_PRIVILEGE");
        TestDb.exec("INSERT INTO G_USER_PRIVILEGE (USER_ID, PRIVILEGE_CODE) VALUES "
                + "('U1', 'LOG-READ'), ('U2', 'OTHER')");
    }

    private static boolean check(String userId) throws Exception {
        User user = new User();
        user.setId(userId);
        // Both ids get the same user type, so only the stored privileges tell U1 and U2 apart.
        user.setUserType(0);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.getSession().setAttribute(WebConstants.LOCAL_CLINET_USER, user);
        // Returns what the interceptor returns; the test expects a refusal to be thrown, not
        // returned as false.
        return TestContext.bean(AuthorizationSupport.class).interceptor(request, new MockHttpServletResponse(),
                new HandlerMethod(new Handler(), Handler.class.getMethod("handle")));
    }

    @Test
    void aListedPrivilegeAdmitsACommonUserAndAnotherIsRefused() throws Exception {
        // one code of a comma-separated entry is enough
        assertTrue(check("U1"));
        GeneralServiceException refused = assertThrows(GeneralServiceException.class, () -> check("U2"));
        assertEquals(HttpStatus.FORBIDDEN, refused.getHttpStatus());
    }
}
