/*
 * Runs one upload, download, copy and delete sequence per facade against a local HTTP server that
 * start() launches before any test. start() also stores the endpoint, keys and bucket as JSON in
 * the G_CONFIG row SYS-ATTACH-0004, which the no-argument getInstance calls rely on. The calls go
 * through commons-lang MethodUtils, so anything a facade throws reaches the test wrapped in
 * InvocationTargetException, and the checks look at the wrapper or its cause. A second instance
 * built with an explicit bucket reads back what the cross-bucket copy wrote.
 */
package cn.dalvaro.dreamweb.util;

import static org.apache.commons.lang3.reflect.MethodUtils.invokeMethod;
import static org.apache.commons.lang3.reflect.MethodUtils.invokeStaticMethod;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestDb;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** The three look-alike object-storage facades against the object-store stand-in, the same job each. */
class OSSUtilsTest {

    /**
     * The endpoint points at the local server, and the default bucket is dreamweb. The other
     * bucket used by the three-argument copy is never configured here, only named.
     */
    static final String CONFIG = "{\"endpoint\":\"http://127.0.0.1:18080\",\"accessKeyId\":\"ak\",\"accessKeySecret\":\"sk\",\"bucketName\":\"dreamweb\"}";

    @BeforeAll
    static void start() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // Deleting before inserting keeps exactly one row with this JSON, even if an earlier run
        // left one behind.
        TestDb.exec("delete from G_CONFIG where CONFIG_CODE = 'SYS-ATTACH-0004'");
        TestDb.exec("insert into G_CONFIG (CONFIG_CODE, CONFIG_VALUE) values ('SYS-ATTACH-0004', ?)", CONFIG);
    }

    @AfterAll
    static void stop() {
        StandInServer.stop();
    }

    @Test
    void aliYun() throws Exception {
        uploadDownloadCopyAndDelete(AliYunOSSUtils.class);
    }

    @Test
    void ctyun() throws Exception {
        uploadDownloadCopyAndDelete(CtyunOSSUtils.class);
    }

    @Test
    void huaweiCloud() throws Exception {
        uploadDownloadCopyAndDelete(HuaweiCloudOSSUtils.class);
    }

    /** The facades share their method names but no type, so they are called by name. */
    private static void uploadDownloadCopyAndDelete(Class<?> facade) throws Exception {
        // The non-ASCII text is encoded as UTF-8, so the byte comparisons show that a round trip
        // returns the same bytes and does not re-encode them.
        byte[] text = "对象 one".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("oss", ".txt");
        Files.write(file.toPath(), text);
        // The no-argument instance works on the configured bucket.
        Object oss = invokeStaticMethod(facade, "getInstance");
        invokeMethod(oss, "upload", "a/one.txt", file);
        // a failed upload reaches the caller
        File missing = new File(file.getPath() + ".missing");
        // The file was never created. Reflection wraps whatever the facade throws, so only the
        // wrapper type is asserted.
        assertThrows(InvocationTargetException.class, () -> invokeMethod(oss, "upload", "a/missing.txt", missing));
        // MethodUtils picks the overload from the argument's runtime type, so this call reaches
        // the InputStream form of upload.
        invokeMethod(oss, "upload", "a/two.txt", new ByteArrayInputStream("two".getBytes()));
        File back = File.createTempFile("oss", ".back");
        invokeMethod(oss, "download", "a/one.txt", back);
        assertArrayEquals(text, Files.readAllBytes(back.toPath()));
        try (InputStream in = (InputStream) invokeMethod(oss, "download", "a/two.txt")) {
            assertArrayEquals("two".getBytes(), in.readAllBytes());
        }
        // The two-argument copy stays in the same bucket. The three-argument form names the target
        // bucket and key.
        invokeMethod(oss, "copy", "a/one.txt", "a/copy.txt");
        invokeMethod(oss, "copy", "a/one.txt", "other", "b/copy.txt");
        invokeMethod(oss, "delete", "a/one.txt");
        // Once the key is deleted, the stream download must fail with a cause whose text contains
        // NoSuchKey. The file-target download must fail as well.
        Throwable gone = assertThrows(InvocationTargetException.class, () -> invokeMethod(oss, "download", "a/one.txt")).getCause();
        assertTrue(String.valueOf(gone).contains("NoSuchKey"), String.valueOf(gone));
        assertThrows(InvocationTargetException.class, () -> invokeMethod(oss, "download", "a/one.txt", back));
        // The four-argument getInstance takes the endpoint, two keys and a bucket explicitly, here
        // the bucket the cross-bucket copy wrote to.
        Object otherBucket = invokeStaticMethod(facade, "getInstance", "http://127.0.0.1:18080", "ak", "sk", "other");
        // Both copies must equal the original bytes, so the copies were real and survive the
        // delete of a/one.txt.
        try (InputStream in = (InputStream) invokeMethod(oss, "download", "a/copy.txt");
             InputStream other = (InputStream) invokeMethod(otherBucket, "download", "b/copy.txt")) {
            assertArrayEquals(text, in.readAllBytes());
            assertArrayEquals(text, other.readAllBytes());
        }
    }
}
