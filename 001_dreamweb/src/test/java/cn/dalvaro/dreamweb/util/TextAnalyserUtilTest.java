/*
 * Calls TextAnalyserUtil.senseWordAnalyse against a local service that is loaded with a word list
 * before it starts. The test checks the returned word counts and the form fields the service
 * received. The last call is made after the server stops and shows that a failed request yields an
 * empty map, not an exception.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class TextAnalyserUtilTest {

    @BeforeAll
    static void start() throws Exception {
        // The list is set before start so that the service answers from these three words.
        StandInServer.setSenseWords(Arrays.asList("黄镇", "气枪", "赌博"));
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterAll
    static void stop() {
        StandInServer.stop();
    }

    @Test
    void findsTheListedWordsInTheText() {
        String url = "http://127.0.0.1:18080/sense";
        assertEquals(Map.of("黄镇", 1, "气枪", 1), TextAnalyserUtil.senseWordAnalyse(url, 1, "3333黄镇22222气枪"));
        // received keeps requests in arrival order. Index 0 is the first call, and its option
        // field carries the 1 passed in.
        assertEquals("1", StandInServer.received("/sense").get(0).form().get("option"));
        assertTrue(TextAnalyserUtil.senseWordAnalyse(url, 1, "nothing here").isEmpty());
        // "&", "=", "+" and "%" in the text reach the service as they were
        assertEquals(Map.of("气枪", 1, "赌博", 1), TextAnalyserUtil.senseWordAnalyse(url, 1, "气枪&赌博=1+1 100%"));
        // Index 2 is the third request. Its encodedStr field must equal the raw text, so the form
        // encoding preserves the special characters.
        assertEquals("气枪&赌博=1+1 100%", StandInServer.received("/sense").get(2).form().get("encodedStr"));
        // the service down: no words, no exception
        StandInServer.stop();
        assertTrue(TextAnalyserUtil.senseWordAnalyse(url, 1, "气枪").isEmpty());
    }
}
