// Stand-in for an outside library class (iaik.x509.extensions.KeyUsage): the key usage bits of an
// X.509 certificate, as the JDK's X509Certificate.getKeyUsage() lays them out.
package iaik.x509.extensions;

public class KeyUsage {

  private int bits;

  /** set(mask): the value 1 << i sets index i of the JDK layout, so set(1) is digitalSignature. */
  public void set(int mask) {
    bits |= mask;
  }

  /** The key usage as java.security.cert.X509Certificate.getKeyUsage() gives it (9 entries). */
  public boolean[] getBooleanArray() {
    boolean[] usage = new boolean[9];
    for (int i = 0; i < usage.length; i++) {
      usage[i] = (bits & (1 << i)) != 0;
    }
    return usage;
  }
}
