/*
 * Checks three things DiagnosisTool reads: the webapp's log level from a logback.xml copied into a
 * temporary WEB-INF/classes, the flow server's level fetched from StandInServer, and the tool
 * class's version.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class DiagnosisToolTest {

    @Test
    void logLevelsOfTheWebappAndTheFlowServerAndTheVersion(@TempDir Path webapp) throws Exception {
        // getDreamWebLogger takes the webapp root and looks under WEB-INF/classes, so passing the
        // classes directory itself finds no file.
        Path classes = Files.createDirectories(webapp.resolve("WEB-INF").resolve("classes"));
        try (InputStream shipped = DiagnosisTool.class.getClassLoader().getResourceAsStream("logback.xml")) {
            Files.copy(shipped, classes.resolve("logback.xml"));
        }
        assertEquals("INFO", DiagnosisTool.getDreamWebLogger(webapp.toString()));
        // a path with no logback file under it: no level
        assertEquals("", DiagnosisTool.getDreamWebLogger(classes.toString()));

        // Stopped in finally so the port is released even when an assertion fails; the check after
        // the try block then runs with no server answering.
        StandInServer.start(StandInServer.DEFAULT_PORT);
        try {
            StandInServer.setFlowLogLevel("DEBUG");
            assertEquals("DEBUG", DiagnosisTool.getDreamFlowLogger());
            assertEquals(1, StandInServer.received("/flow/config/log4j.properties").size());
        } finally {
            StandInServer.stop();
        }
        // the flow server does not answer: no level
        assertEquals("", DiagnosisTool.getDreamFlowLogger());

        assertEquals("1.0.0", DiagnosisTool.getVersion(DiagnosisTool.class));
    }
}
