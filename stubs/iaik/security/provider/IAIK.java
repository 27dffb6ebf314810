// Stand-in for an outside library class: the JCA provider named "IAIK" that callers install at
// start-up (Security.addProvider(new IAIK())). Its message digests hand on to BouncyCastle's.
package iaik.security.provider;

import java.security.Provider;

public class IAIK extends Provider {

  private static final long serialVersionUID = 1L;

  private static final String[][] DIGESTS = {
    { "SHA1", "SHA-1", "SHA1" },
    { "SHA224", "SHA-224", "SHA224" },
    { "SHA256", "SHA-256", "SHA256" },
    { "SHA384", "SHA-384", "SHA384" },
    { "SHA512", "SHA-512", "SHA512" },
    { "MD5", "MD5", "MD5" },
  };

  public IAIK() {
    super("IAIK", 1.0, "Stand-in provider: message digests of BouncyCastle");
    for (String[] digest : DIGESTS) {
      put("MessageDigest." + digest[0], "org.bouncycastle.jcajce.provider.digest." + digest[2] + "$Digest");
      if (!digest[1].equals(digest[0])) {
        put("Alg.Alias.MessageDigest." + digest[1], digest[0]);
      }
    }
  }
}
