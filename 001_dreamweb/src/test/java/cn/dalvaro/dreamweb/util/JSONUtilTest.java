/*
 * Checks helper rules across utility classes. JSONUtil turns a stored DataRow into JSON under
 * three key schemes, StringUtil.parseMetadata fills [..] placeholders from parameters and form
 * data, and ValueUtil converts values leniently. It also covers XmlUtil parsing, and BeanUtils
 * filling audit fields from the session user bound to the thread. Only the first test uses the
 * database, through TestDb and DBManager; the audit test binds the request itself and resets it
 * afterwards.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.bean.CommonBean;
import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import xsf.data.DBManager;
import xsf.data.DataRow;

/** The helper rules that the jobs rest on: rows to JSON, templates, lenient values, safe XML, audit fields. */
class JSONUtilTest {

    /**
     * A concrete CommonBean subclass for BeanUtils to fill; the audit fields checked below come
     * from CommonBean.
     */
    public static class Note extends CommonBean {
        @Column(name = "ID")
        private String id;
    }

    @Test
    void rowsBecomeJsonAndTemplatesAndValuesFillLeniently() {
        TestDb.clear("G_STICKY_NOTE");
        // CONTENT is null and CREATE_USERID is left unset, to show how empty columns come out in
        // JSON.
        TestDb.exec("insert into G_STICKY_NOTE (ID, FID, CONTENT, CREATE_TIME) values ('n1', 'F1', null, '2024-05-06 07:08:09')");
        DataRow row = DBManager.getDataTable("select ID, CONTENT, CREATE_USERID, CREATE_TIME from G_STICKY_NOTE").getRow(0);

        // Keys are the lower-cased column names, and the null CONTENT comes out as "".
        JSONObject plain = JSONUtil.dataRow2json(row);
        assertEquals("n1", plain.getString("id"));
        assertEquals("", plain.getString("content"));
        assertEquals("2024-05-06 07:08:09", plain.getString("create_time"));
        // The default variant camel-cases column names, so CREATE_TIME becomes createTime.
        assertEquals("2024-05-06 07:08:09", JSONUtil.dataRow2jsonDefault(row).getString("createTime"));
        Map<String, String> config = new HashMap<>();
        config.put("content", "text");
        config.put("FORMAT_CREATE_TIME", "yyyy-MM-dd");
        // The config renames content to text and gives a yyyy-MM-dd pattern for CREATE_TIME
        // through its FORMAT_ key, which cuts the value to the date.
        JSONObject mapped = JSONUtil.dataRow2jsonByType(row, true, true, config);
        assertEquals("", mapped.getString("text"));
        assertEquals("2024-05-06", mapped.getString("createTime"));
        // With no object to read from, the given default is returned.
        assertEquals("fallback", JSONUtil.getString(null, "id", "fallback"));

        User user = new User();
        user.setContextUnit("U1");
        Map<String, Object> params = new HashMap<>();
        params.put("pk", "P1");
        params.put("LOCAL_CLINET_USER", user);
        params.put("EXP_DEFAULT_VALUE", "");
        // [pk] comes from params and [user.contextUnit] reads the user stored under
        // LOCAL_CLINET_USER. [other] has no entry and comes out empty, as EXP_DEFAULT_VALUE is set
        // to "".
        assertEquals("ID='P1' and UNIT='U1' and X=''",
                StringUtil.parseMetadata("ID='[pk]' and UNIT='[user.contextUnit]' and X='[other]'", null, params));

        assertEquals(12, ValueUtil.getInt("12", 5));
        // "1.5" is not a whole number, so the default 5 is returned instead of 1.
        assertEquals(5, ValueUtil.getInt("1.5", 5));
        assertEquals(true, ValueUtil.getBoolean("是"));
        // A trailing ".0" fraction, as a printed SQL timestamp has, still parses to the same
        // second.
        assertEquals(DateFormatUtil.parse("2024-05-06 07:08:09", "yyyy-MM-dd HH:mm:ss"), ValueUtil.getDate("2024-05-06 07:08:09.0"));

        // The XPath /a/b selects the child element b.
        assertEquals("b", XmlUtil.selectSingleElement(XmlUtil.createFromString("<a><b/></a>"), "/a/b").getName());
        // an external entity is not fetched: it adds nothing to the text
        assertEquals("", XmlUtil.createFromString("<!DOCTYPE a [<!ENTITY e SYSTEM \"file:///etc/hostname\">]><a>&e;</a>")
                .getRootElement().getText());
    }

    @Test
    void pathValuesPlaceholderDefaultsAddressesAndDates() {
        JSONObject json = JSONObject.parseObject("{\"a\":{\"n\":5,\"b\":true,\"s\":\"x\"}}");
        // Paths are slash-separated, and number and boolean leaves come back as their string
        // forms.
        assertEquals("5", JSONUtil.getStringByKeys(json, "a/n"));
        assertEquals("true", JSONUtil.getStringByKeys(json, "a/b"));
        assertEquals("x", JSONUtil.getStringByKeys(json, "a/s"));

        MetaDataEntity title = new MetaDataEntity();
        title.putDataValue("value", "T1");
        title.putDataValue("text", "Title");
        RowMetaDataEntity main = new RowMetaDataEntity();
        // B0001 has value T1 and text Title; B0002 is absent, so its placeholder takes the text
        // after the bar.
        main.putMetaData("B0001", title);
        BusinessDataEntity data = new BusinessDataEntity();
        data.setMainRowMetaData(main);
        // the text after "|" is used only when the field is empty
        assertEquals("T1 Title none", StringUtil.parseMetadata("[B0001|none] [B0001.text|none] [B0002|none]", data, new HashMap<>()));

        // Each of the four parts must be at most 255, and nothing may follow the last part.
        assertTrue(StringUtil.isIP("192.168.1.10"));
        assertFalse(StringUtil.isIP("999.1.1.1"));
        assertFalse(StringUtil.isIP("1.2.3.4abc"));

        // Parses the Date.toString layout and honours its GMT zone: 12:30 GMT is 12:30Z.
        assertEquals(Date.from(Instant.parse("2024-05-06T12:30:00Z")), ValueUtil.getDate("Mon May 06 12:30:00 GMT 2024"));
        Date fallback = new Date(0);
        // Text that parses as no date yields the given fallback.
        assertEquals(fallback, ValueUtil.getDate("not a date", fallback));
    }

    @Test
    void auditFieldsComeFromTheSessionUser() {
        // The department has an id and a name but no unit name, which the unit-name assertion
        // below relies on.
        Orginization dept = new Orginization();
        dept.setId("D1");
        dept.setOrgName("Office");
        User user = new User();
        user.setId("u1");
        user.setUserName("Zhang San");
        user.setContextUnitName("Bureau");
        user.setCurrentDepart(dept);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.getSession().setAttribute(WebConstants.LOCAL_CLINET_USER, user);
        Note note = new Note();
        // Set beforehand; the assertions show copyCreateInfo keeps a name that is already filled.
        note.setCreateUName("kept");
        // Binds the request so BeanUtils can reach the session user; it is reset in finally so
        // later code on this thread sees no request.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            BeanUtils.copyCreateInfo(note);
            BeanUtils.copyUpdateInfo(note);
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
        assertEquals("u1", note.getCreateUserId());
        assertEquals("kept", note.getCreateUName());
        assertEquals("D1", note.getCreateDeptId());
        // the department has no unit name: the user's context unit stands in
        assertEquals("Bureau", note.getCreateUnitName());
        assertNotNull(note.getCreateTime());
        assertEquals("Zhang San", note.getLastUpdateUName());

        // outside a request there is no user: only the time is filled
        Note other = new Note();
        // Runs after the reset, with no request bound.
        BeanUtils.copyUpdateInfo(other);
        assertNull(other.getLastUpdateUserId());
        assertNotNull(other.getLastUpdateTime());
    }
}
