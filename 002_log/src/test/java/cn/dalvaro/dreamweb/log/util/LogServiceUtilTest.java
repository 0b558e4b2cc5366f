/*
 * Checks what LogServiceUtil.insertLogs sends. One test captures a single form post on a JDK
 * HttpServer and checks its path, app, key, an MD5 vcode and the entity's JSON in data. The other
 * feeds settings without a scheme through the thread's context class loader and reads the first
 * raw byte that a socket receives.
 */
package cn.dalvaro.dreamweb.log.util;

import cn.dalvaro.dreamweb.log.entity.ActlogEntity;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogServiceUtilTest {

    @Test
    void insertLogsPostsSignedEntryToLogService() throws Exception {
        Map<String, String> received = new HashMap<>();
        String[] path = new String[1];
        // log-sdk.properties points at 127.0.0.1:18080/logService
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", exchange -> {
            path[0] = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Limit 2 keeps any '=' inside a value; decoding undoes the '+' and %xx that form
            // encoding adds.
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                received.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            byte[] ok = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        try {
            ActlogEntity entity = new ActlogEntity();
            entity.setInfoId("doc-1");
            entity.setContent("查看-公文");
            LogServiceUtil.insertLogs(entity);
        } finally {
            // Stopped in finally so port 18080 is freed even when insertLogs throws.
            server.stop(0);
        }
        assertEquals("/logService/api/log/add", path[0]);
        assertEquals("dreamweb", received.get("app"));
        assertEquals("dreamweb-key", received.get("key"));
        // The vcode is recomputed from the received fields, which fixes only their order:
        // timestamp "1" and token "t" must give the MD5 of "1dreamwebtdreamweb-key".
        String signed = received.get("timestamp") + "dreamweb" + received.get("token") + "dreamweb-key";
        String expected = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, received.get("vcode"));
        assertTrue(received.get("data").contains("\"infoId\":\"doc-1\""));
        // appId was never set on the entity, so insertLogs has to fill it with the app code.
        assertTrue(received.get("data").contains("\"appId\":\"dreamweb\""));
        assertTrue(received.get("data").contains("查看-公文"));
    }

    @Test
    void withoutASchemeSettingTheEntryGoesOverTls() throws Exception {
        int[] first = {-1};
        // Port 0 lets the system pick a free port, which is then written into the settings.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            String settings = "APP_CODE=dreamweb\nAPP_KEY=dreamweb-key\nLOGSERVICE_IP=127.0.0.1\nLOGSERVICE_PORT="
                    + server.getLocalPort() + "\n";
            Thread accept = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Only the first byte is read and the socket closes at once, so no handshake
                    // ever completes.
                    first[0] = socket.getInputStream().read();
                } catch (IOException e) {
                }
            });
            accept.start();
            Thread thread = Thread.currentThread();
            ClassLoader loader = thread.getContextClassLoader();
            // a log-sdk.properties without LOGSERVICE_SCHEME, as a deployment's own settings may be
            thread.setContextClassLoader(new ClassLoader(loader) {
                @Override
                public InputStream getResourceAsStream(String name) {
                    return "log-sdk.properties".equals(name)
                            ? new ByteArrayInputStream(settings.getBytes(StandardCharsets.UTF_8)) : super.getResourceAsStream(name);
                }
            });
            try {
                LogServiceUtil.insertLogs(new ActlogEntity());
            } finally {
                // Restored so that later code on this thread reads the real settings.
                thread.setContextClassLoader(loader);
            }
            // Gives the accept thread up to five seconds to record the byte.
            accept.join(5000);
        }
        // a TLS handshake record starts with 22; plain HTTP would start with the "P" of POST
        assertEquals(22, first[0]);
    }
}
