package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.dalvaro.dreamweb.test.TestDb;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class CtyunOSSUtilsTest {

    static final String CONFIG = "{\"endpoint\":\"http://127.0.0.1:18080\",\"accessKeyId\":\"ak\",\"accessKeySecret\":\"sk\",\"bucketName\":\"dreamweb\"}";

    @BeforeAll
    static void start() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE = 'SYS-ATTACH-0004'");
        TestDb.exec("insert into G_CONFIG (CONFIG_CODE, CONFIG_VALUE) values ('SYS-ATTACH-0004', ?)", CONFIG);
    }

    @AfterAll
    static void stop() {
        StandInServer.stop();
    }

    @Test
    void uploadDownloadCopyAndDelete() throws Exception {
        byte[] text = "对象 one".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("oss", ".txt");
        Files.write(file.toPath(), text);
        CtyunOSSUtils oss = CtyunOSSUtils.getInstance();
        oss.upload("a/one.txt", file);
        oss.upload("a/two.txt", new ByteArrayInputStream("two".getBytes()));
        File back = File.createTempFile("oss", ".back");
        oss.download("a/one.txt", back);
        assertArrayEquals(text, Files.readAllBytes(back.toPath()));
        try (InputStream in = oss.download("a/two.txt")) {
            assertArrayEquals("two".getBytes(), in.readAllBytes());
        }
        oss.copy("a/one.txt", "a/copy.txt");
        oss.copy("a/one.txt", "other", "b/copy.txt");
        oss.delete("a/one.txt");
        assertThrows(Exception.class, () -> oss.download("a/one.txt"));
        try (InputStream in = oss.download("a/copy.txt");
             InputStream other = CtyunOSSUtils.getInstance("http://127.0.0.1:18080", "ak", "sk", "other").download("b/copy.txt")) {
            assertArrayEquals(text, in.readAllBytes());
            assertArrayEquals(text, other.readAllBytes());
        }
    }
}
