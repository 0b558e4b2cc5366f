/*
 * Runs ExprEvaluate functions against a session user, the G_ORGANIZE tree and a small table of
 * step numbers, and calls NOW and TOMORROW from several threads at once. The rows are written once
 * for the class. The session test and the query test each build their own evaluator, giving it a
 * session or a dictionary, while the date test calls the functions with no evaluator.
 */
package cn.dalvaro.dreamweb.expr.eval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.util.ExprEvaluate;
import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import xsf.ContextDictionary;

/** The evaluator's functions of the session user and of the database (ExprEvaluate as XFormPage sets it up). */
class FunctionsTest {

    @BeforeAll
    static void rows() {
        TestDb.clear("G_ORGANIZE");
        String org = "insert into G_ORGANIZE (ID, FID, ORG_NAME, SHOW_ORDER, ORG_LEVEL, IS_UNIT) values (?, ?, ?, ?, ?, ?)";
        TestDb.exec(org, "U1", "0", "Bureau", 1, 1, 1);
        TestDb.exec(org, "D1", "U1", "Office", 3, 2, 0);
        TestDb.exec(org, "D2", "U1", "Archive", 7, 2, 0);
        TestDb.exec(org, "D11", "D1", "Desk", 1, 3, 0);
        // a tree table of the form's own: the step function numbers a new child four digits below its parent
        TestDb.exec("create table if not exists T_EXPR_NODE (ID varchar(64) primary key, STEP varchar(64))");
        TestDb.clear("T_EXPR_NODE");
        String node = "insert into T_EXPR_NODE (ID, STEP) values (?, ?)";
        // P (1001) has children up to 10010002; Q1 belongs to Q and must not count for P.
        TestDb.exec(node, "P", "1001");
        TestDb.exec(node, "C1", "10010001");
        TestDb.exec(node, "C2", "10010002");
        TestDb.exec(node, "Q", "1002");
        TestDb.exec(node, "Q1", "10020005");
    }

    @Test
    void sessionUserFunctionsReadTheUserAndWalkUpItsDepartments() {
        Orginization desk = new Orginization();
        desk.setId("D11");
        desk.setFid("D1");
        desk.setOrgName("Desk");
        // Only the current department is set on the user, so the names of D1 and U1 must come from
        // G_ORGANIZE.
        desk.setOrgLevel(3);
        desk.setIsUnit(0);
        User user = new User();
        user.setId("u1");
        user.setUserName("Zhang San");
        user.setCurrentDepart(desk);
        MockHttpSession session = new MockHttpSession();
        session.setAttribute(WebConstants.LOCAL_CLINET_USER, user);
        ExprEvaluate evaluate = new ExprEvaluate();
        evaluate.putSession(session);

        assertEquals("Zhang San", evaluate.evaluate("currentName()"));
        assertEquals("D11", evaluate.evaluate("currentDeptId()"));
        // Walks from D11 to D1 to U1 and joins the names from the top down with '-'.
        assertEquals("Bureau-Office-Desk", evaluate.evaluate("currentDeptDetail()"));
        JSONObject detail = (JSONObject) evaluate.evaluate("userDetail()");
        assertEquals("Zhang San", detail.getString("text"));
        // schema is the user id prefixed with person::.
        assertEquals("person::u1", detail.getString("schema"));
        // no user in the session: empty, not an error
        assertEquals("", new ExprEvaluate().evaluate("currentName()"));
    }

    @Test
    void maxAndStepQueryTheTableNamedByTheArgument() {
        ContextDictionary dict = new ContextDictionary();
        // The dictionary supplies the values for the [name] placeholders in the control's
        // attributes.
        dict.put("unit", "U1");
        dict.put("pk", "P");
        ExprEvaluate evaluate = new ExprEvaluate();
        evaluate.putDictionary(dict);
        JSONObject attrs = new JSONObject();
        // where limits max to the rows under U1; fid names the parent for step.
        attrs.put("where", "FID=[unit]");
        attrs.put("fid", "[pk]");

        // The rows with FID U1 are D1 (3) and D2 (7), so the result is 7, as a Long; U1 and D11
        // have other parents.
        assertEquals(7L, evaluate.evaluate("max(G_ORGANIZE.SHOW_ORDER)", attrs));
        // Parent P has STEP 1001 and its highest child is 10010002, so the next number is
        // 10010003.
        assertEquals("10010003", evaluate.evaluate("step(T_EXPR_NODE.STEP)", attrs));
        // an argument without its table queries nothing; step without a parent in the control's attributes gives null
        assertEquals("", evaluate.evaluate("max(SHOW_ORDER)", attrs));
        assertNull(evaluate.evaluate("step(T_EXPR_NODE.STEP)", new JSONObject()));
    }

    @Test
    void todayAndTomorrowFromThreadsAtOnce() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String today = format.format(calendar.getTime());
        calendar.add(Calendar.DATE, 1);
        String tomorrow = format.format(calendar.getTime());
        // Four threads make 80000 calls in all; every call must give the date strings worked out
        // above, and any wrong one ends that thread with false.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<Boolean>> runs = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                runs.add(pool.submit(() -> {
                    for (int i = 0; i < 20000; i++) {
                        if (!today.equals(Functions.NOW.eval(null)) || !tomorrow.equals(Functions.TOMORROW.eval(null))) {
                            return false;
                        }
                    }
                    return true;
                }));
            }
            for (Future<Boolean> run : runs) {
                // get returns a thread's result or rethrows what the thread threw, so every thread
                // is checked.
                assertTrue(run.get());
            }
        } finally {
            // shutdownNow runs in finally so that no thread outlives the test when an assertion
            // fails.
            pool.shutdownNow();
        }
    }
}
