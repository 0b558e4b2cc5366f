/*
 * Exercises WpsYunFileUtils against a local HTTP server configured through the G_CONFIG row
 * SYS-ATTACH-0028. It covers file and stream uploads, downloads by stored name with or without the
 * wps: prefix, edit URLs in both modes, and a check that repeated downloads do not leave file
 * descriptors open. WpsOpenApiTest stores the same CONFIG under the same code.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestDb;
import cn.dalvaro.p1000.module.userinfo.entity.User;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class WpsYunFileUtilsTest {

    /**
     * The volume g1 and file root reappear as the _g1_root suffix of uploaded names and as the g1
     * segment of the edit URL path.
     */
    static final String CONFIG = "{\"appId\":\"app1\",\"appSecret\":\"s1\",\"graphUrl\":\"http://127.0.0.1:18080/wps/graph\","
        + "\"scope\":\"file\",\"volume\":\"g1\",\"file\":\"root\",\"minioUrl\":\"http://127.0.0.1:18080\"}";

    @BeforeAll
    static void start() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE = 'SYS-ATTACH-0028'");
        TestDb.exec("insert into G_CONFIG (CONFIG_CODE, CONFIG_VALUE) values ('SYS-ATTACH-0028', ?)", CONFIG);
    }

    @AfterAll
    static void stop() {
        StandInServer.stop();
    }

    @Test
    void uploadDownloadAndEditUrl() throws Exception {
        byte[] text = "文档 one".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("wps", ".docx");
        Files.write(file.toPath(), text);
        WpsYunFileUtils wps = WpsYunFileUtils.getInstance();
        // The stored name is the file id, the volume and the root folder, joined by underscores.
        String name = wps.upload(file);
        assertTrue(name.matches("\\w+_g1_root"), name);
        // A file upload removes the local file once it has been sent.
        assertFalse(file.exists());
        File back = File.createTempFile("wps", ".back");
        // download accepts the name with the wps: prefix, and the second test passes it without
        // the prefix.
        wps.download("wps:" + name, back);
        assertArrayEquals(text, Files.readAllBytes(back.toPath()));
        String streamed = wps.upload(new ByteArrayInputStream("two".getBytes()));
        try (InputStream in = wps.download(streamed)) {
            assertArrayEquals("two".getBytes(), in.readAllBytes());
        }

        User user = new User();
        user.setId("u1");
        user.setUserName("张三");
        // The boolean maps to the write parameter inverted: true gives write=0 and false gives
        // write=1.
        String url = wps.getEditUrl("wps:" + name, true, user);
        assertTrue(url.startsWith("http://127.0.0.1:18080/wps/weboffice/g1/" + name.split("_")[0] + "?write=0"), url);
        // The URL ends with the user id and two tokens made of word characters.
        assertTrue(url.matches(".*&ext_userid=u1&Apptoken=\\w+&wps_sid=\\w+"), url);
        assertTrue(wps.getEditUrl(name, false, user).contains("?write=1&"));
    }

    @Test
    void downloadsLeaveNoConnectionOpen() throws Exception {
        WpsYunFileUtils wps = WpsYunFileUtils.getInstance();
        String name = wps.upload(new ByteArrayInputStream("three".getBytes()));
        File back = File.createTempFile("wps", ".back");
        // This warm-up download keeps descriptors that are opened once per run out of the measured
        // difference.
        wps.download(name, back);
        long before = openFiles();
        // The loop makes 40 downloads, 20 in each form. A limit of 10 new descriptors fails if
        // each download left even one open.
        for (int i = 0; i < 20; i++) {
            wps.download(name, back);
            try (InputStream in = wps.download(name)) {
                assertArrayEquals("three".getBytes(), in.readAllBytes());
            }
        }
        long opened = openFiles() - before;
        assertTrue(opened < 10, opened + " files left open");
    }

    /**
     * This counts the JVM process's open descriptors. The cast works only where the platform
     * MXBean implements the Unix interface.
     */
    private static long openFiles() {
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }
}
