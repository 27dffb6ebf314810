package iaik.esi.sva.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * A utility class that offers convenience methods which directly return the digest of a certain input.
 *
 */
public class DigestUtil {

    /**
     * Computes the <b>SHA-1</b> digest of the given data, and returns it as a {@link String}.
     *
     * @param input the to be processed data as a <tt>byte[]</tt>
     * @return the <tt>SHA-1</tt> digest of the input as a {@link String}
     */
    public static String computeSHA1Digest(byte[] input) {
        MessageDigest mdInstance = null;
        try {
            // Requires the IAIK provider to be registered. If it or SHA1 is missing, the method
            // returns null instead of throwing.
            mdInstance = MessageDigest.getInstance("SHA1", "IAIK");
        } catch (NoSuchAlgorithmException e) {
            //nothing
        } catch (NoSuchProviderException e) {
            // nothing
        }
        if (mdInstance == null) {
            return null;
        }
        byte[] digest = mdInstance.digest(input);

        BigInteger bigIntDigest = new BigInteger(1, digest);
        // Always the 40 lowercase hex digits, leading zeros kept, without a prefix.
        return String.format("%040x", bigIntDigest);
    }
}
