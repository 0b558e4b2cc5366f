/*
 * Checks the option lists that ControlService.getCode builds from the G_CODE set C0 for two
 * metadata items of module M1. Each test starts from fixed rows and an empty Redis cache. The
 * texts helper puts a user of unit UNIT1 into a mock session bound to the thread, loads the item's
 * metadata and turns each returned map into "text=value". The expectations cover which rows a user
 * sees and in what order, that sortType also lists disabled rows, and that a repeated read is
 * served from Redis.
 */
package cn.dalvaro.dreamweb.control.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;
import cn.dalvaro.p1000.module.metadata.service.MetaDataService;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import xsf.ContextDictionary;

/** Code items of a G_CODE set, as ComboBox lists them for a metadata item whose range code is a code set. */
class ControlServiceTest {

    @BeforeEach
    void storeCodes() {
        // Obtains the shared test application context before any table or bean is touched.
        TestContext.get();
        // Empties every table these tests read, so the only rows are the ones inserted below.
        TestDb.clear("G_CONFIG", "G_CODE", "G_MODULE_METADATA", "G_USER_PRIVILEGE");
        // getCode results are kept in Redis, as the last test shows; without this, a list cached
        // by an earlier test would be returned instead of one built from these rows.
        TestContext.bean(RedisUtil.class).clearCache();
        // Two items of module M1, KIND and sortType, whose RANGE_CODE JSON points at the same code
        // set, Kinds with id C0.
        TestDb.exec("INSERT INTO G_MODULE_METADATA (ID, MODULE_ID, META_ID, META_NAME, RANGE_CODE) VALUES "
                + "('MD1', 'M1', 'KIND', 'Kind', '{\"type\":\"CODE\",\"value\":\"Kinds\",\"id\":\"C0\"}'), "
                + "('MD2', 'M1', 'sortType', 'Sort', '{\"type\":\"CODE\",\"value\":\"Kinds\",\"id\":\"C0\"}')");
        // C0 is the set and every other row is one of its items (FID C0). As the expectations read
        // them, PRIVILEGE_TYPE 2 limits an item to its UNIT_ID and 3 to its CREATE_USERID, STATUS
        // -1 is disabled, ROWSTATE -1 is deleted, PUBLIC_RANGE 2 limits an item to the
        // AUTHORIZED_UNIT list, a PERMISSION limits it to users holding that code, and SHOWORDER
        // orders the items within each group.
        TestDb.exec("INSERT INTO G_CODE (ID, FID, CODE_NAME, CODE_VALUE, PERMISSION, PRIVILEGE_TYPE, UNIT_ID, "
                + "CREATE_UNITID, CREATE_USERID, PUBLIC_RANGE, AUTHORIZED_UNIT, SHOWORDER, STATUS, ROWSTATE) VALUES "
                + "('C0', NULL, 'Kinds', NULL, NULL, 0, NULL, NULL, NULL, 1, NULL, 0, 1, 1),"
                + "('C1', 'C0', 'Notice', 'N', NULL, 0, NULL, NULL, NULL, 1, NULL, 1, 1, 1),"
                + "('C2', 'C0', 'Report', 'R', NULL, 1, NULL, NULL, NULL, 1, NULL, 2, 1, 1),"
                + "('C3', 'C0', 'Secret', 'S', 'CODE-SECRET', 0, NULL, NULL, NULL, 1, NULL, 3, 1, 1),"
                + "('C4', 'C0', 'Disabled', 'X', NULL, 0, NULL, NULL, NULL, 1, NULL, 4, -1, 1),"
                + "('C5', 'C0', 'Deleted', 'Y', NULL, 0, NULL, NULL, NULL, 1, NULL, 5, 1, -1),"
                + "('C6', 'C0', 'Granted', 'G', NULL, 0, NULL, NULL, NULL, 2, 'UNIT0,UNIT1', 6, 1, 1),"
                + "('C7', 'C0', 'Not granted', 'NG', NULL, 0, NULL, NULL, NULL, 2, 'UNIT2', 7, 1, 1),"
                + "('U1', 'C0', 'Memo', 'M', NULL, 2, 'UNIT1', NULL, NULL, 1, NULL, 1, 1, 1),"
                + "('U2', 'C0', 'Notice', 'N2', NULL, 2, 'UNIT1', NULL, NULL, 1, NULL, 2, 1, 1),"
                + "('U3', 'C0', 'Other unit', 'O', NULL, 2, 'UNIT2', NULL, NULL, 1, NULL, 3, 1, 1),"
                + "('P1', 'C0', 'Draft', 'D', NULL, 3, NULL, 'UNIT1', 'USER1', 1, NULL, 1, 1, 1),"
                + "('P2', 'C0', 'Of user 2', 'D2', NULL, 3, NULL, 'UNIT1', 'USER2', 1, NULL, 2, 1, 1),"
                + "('U4', 'C0', 'Unit disabled', 'UX', NULL, 2, 'UNIT1', NULL, NULL, 1, NULL, 4, -1, 1),"
                + "('P3', 'C0', 'Own disabled', 'DX', NULL, 3, NULL, 'UNIT1', 'USER1', 1, NULL, 3, -1, 1)");
        // Only USER2 holds CODE-SECRET, so only USER2 is shown Secret.
        TestDb.exec("INSERT INTO G_USER_PRIVILEGE (USER_ID, PRIVILEGE_CODE) VALUES ('USER2', 'CODE-SECRET')");
    }

    @AfterEach
    void clearRequest() {
        // texts binds the request to the test thread; resetting it keeps one test's session user
        // out of the next.
        RequestContextHolder.resetRequestAttributes();
    }

    /** The texts of the items listed for the user in the session, the way ComboBox asks. */
    private static List<String> texts(String userId) {
        return texts(userId, "KIND");
    }

    private static List<String> texts(String userId, String metaKey) {
        User user = new User();
        user.setId(userId);
        user.setUnitId("UNIT1");
        user.setCurrentUnitId("UNIT1");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.getSession().setAttribute(WebConstants.LOCAL_CLINET_USER, user);
        // getCode finds the session user through RequestContextHolder, so the mock request must be
        // bound to this thread before the call.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        ContextDictionary dict = new ContextDictionary();
        // moduleId M1 selects the metadata rows inserted above; userId and unitId give the same
        // user and unit as the session.
        dict.put("moduleId", "M1");
        dict.put("userId", userId);
        dict.put("unitId", "UNIT1");
        MetaDataStructEntity kind = TestContext.bean(MetaDataService.class).loadContextMetaDataStructs(dict)
                .getMetaData(metaKey);
        List<String> texts = new ArrayList<>();
        // The three trailing arguments are left null, and only each item's text and value are
        // compared.
        for (Map<String, Object> item : TestContext.bean(ControlService.class).getCode(kind, dict, null, null, null)) {
            texts.add(item.get("text") + "=" + item.get("value"));
        }
        return texts;
    }

    /**
     * For USER1, C3 lacks its permission, C4, C5, U4 and P3 are disabled or deleted, C7 and U3
     * belong to UNIT2 and P2 to USER2, and U2 repeats C1's text Notice, so none of them is listed.
     */
    @Test
    void listsPublicThenUnitThenOwnItems() {
        // no disabled, deleted, other unit's or other user's items; a repeated text is listed once;
        // an item with a permission only for its holder
        assertEquals(List.of("Notice=N", "Report=R", "Granted=G", "Memo=M", "Draft=D"), texts("USER1"));
        // USER2 holds CODE-SECRET and so sees Secret, and it sees its own item D2 instead of
        // USER1's Draft.
        assertEquals(List.of("Notice=N", "Report=R", "Secret=S", "Granted=G", "Memo=M", "Of user 2=D2"),
                texts("USER2"));
    }

    /**
     * sortType adds C4, U4 and P3, each in its SHOWORDER place within its group, yet still drops
     * the deleted C5, C3 without its permission, and the other unit's and other user's rows.
     */
    @Test
    void theSortTypeListsDisabledItemsAndTheOthersStillDoNot() {
        // both read the same code set through the cache, the sort type with its disabled items
        assertEquals(List.of("Notice=N", "Report=R", "Disabled=X", "Granted=G", "Memo=M", "Unit disabled=UX",
                "Draft=D", "Own disabled=DX"), texts("USER1", "sortType"));
        // Read after sortType through the same cache, KIND still leaves the disabled rows out, so
        // the cache does not hand one item's list to the other.
        assertEquals(List.of("Notice=N", "Report=R", "Granted=G", "Memo=M", "Draft=D"), texts("USER1"));
    }

    @Test
    void theSecondReadComesFromRedisUntilTheCacheIsCleared() {
        // The first read fills the cache.
        texts("USER1");
        TestDb.exec("UPDATE G_CODE SET CODE_NAME = 'Notice (new)' WHERE ID = 'C1'");
        // The renamed row is not seen while the cached list stands.
        assertEquals("Notice=N", texts("USER1").get(0));
        TestContext.bean(RedisUtil.class).clearCache();
        // Once the cache is cleared, the next read goes to the database and shows the new name.
        assertEquals("Notice (new)=N", texts("USER1").get(0));
    }
}
