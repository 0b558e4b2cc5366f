/*
 * Checks that GMBaseUtil makes BouncyCastle's SM3 digest available and holds a 2 MiB attachment
 * limit.
 */
package cn.dalvaro.dreamweb.crypto.gm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;

import org.junit.jupiter.api.Test;

class GMBaseUtilTest {

    @Test
    void loadingTheClassRegistersBouncyCastleForTheSmAlgorithms() throws Exception {
        // BC must be absent before GMBaseUtil is touched; the SM3 lookup below names BC and would
        // throw NoSuchProviderException if it were still missing.
        assertNull(Security.getProvider("BC"));
        assertEquals(2 * 1024 * 1024, GMBaseUtil.ATTACHMENT_DECODE_LIMIT_SIZE);
        byte[] sm3 = MessageDigest.getInstance("SM3", "BC").digest("abc".getBytes(StandardCharsets.UTF_8));
        // the SM3 test vector of GB/T 32905
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", String.format("%064x", new BigInteger(1, sm3)));
    }
}
