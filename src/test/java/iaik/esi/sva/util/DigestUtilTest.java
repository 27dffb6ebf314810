package iaik.esi.sva.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import iaik.security.provider.IAIK;

import java.security.Provider;
import java.security.Security;

import org.junit.Test;

/** The SHA-1 digest as a hex string, through the provider named "IAIK". */
public class DigestUtilTest {

    @Test
    public void sha1HexWithTheIaikProviderOnly() {
        if (Security.getProvider("IAIK") == null) {
            Security.addProvider(new IAIK());
        }
        // SHA-1("abc") = a9993e36...: its first byte has the high bit set
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtil.computeSHA1Digest("abc".getBytes()));
        // SHA-1("9") begins with a zero digit
        assertEquals("0ade7c2cf97f75d009975f4d720d1fa6c19f4897", DigestUtil.computeSHA1Digest("9".getBytes()));

        Provider iaik = Security.getProvider("IAIK");
        Security.removeProvider("IAIK");
        try {
            assertNull(DigestUtil.computeSHA1Digest("abc".getBytes()));
        } finally {
            Security.addProvider(iaik);
        }
    }
}
