/*
 * Checks that StagemonitorInitializer registers a servlet filter named stagemonitor only when
 * config/stagemonitor.properties on the classpath sets stagemonitor-enabled to true. startWith
 * writes that file into the test classes folder, runs the initializer on a fresh Jetty servlet
 * context and then deletes the file.
 */
package cn.dalvaro.dreamweb.monitor;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletContextEvent;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.Test;

class StagemonitorInitializerTest {

    /** Writes config/stagemonitor.properties into the test classes folder (on the classpath) and starts the listener. */
    static ServletContextHandler startWith(String enabled) throws Exception {
        // The test classes folder, found from this class's code source, is on the classpath.
        Path file = Paths.get(StagemonitorInitializerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            .resolve("config/stagemonitor.properties");
        Files.createDirectories(file.getParent());
        Files.write(file, ("stagemonitor-enabled=" + enabled + "\n").getBytes());
        try {
            ServletContextHandler context = new ServletContextHandler();
            new StagemonitorInitializer().contextInitialized(new ServletContextEvent(context.getServletContext()));
            return context;
        } finally {
            // Deleted in finally, after the initializer has read it, so that no later run finds
            // it.
            Files.delete(file);
        }
    }

    @Test
    void registersStagemonitorOnlyWhenEnabled() throws Exception {
        assertNotNull(startWith("true").getServletHandler().getFilter("stagemonitor"));
        assertNull(startWith("false").getServletHandler().getFilter("stagemonitor"));
        // With no file at all, no filter is registered.
        ServletContextHandler none = new ServletContextHandler();
        new StagemonitorInitializer().contextInitialized(new ServletContextEvent(none.getServletContext()));
        assertNull(none.getServletHandler().getFilter("stagemonitor"));
    }
}
