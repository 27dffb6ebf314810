// Stand-in for an outside library class (iaik.asn1.structures.AlgorithmID): an algorithm identifier
// whose names come from BouncyCastle's algorithm name finder (e.g. "SHA256", "SHA256WITHRSA").
package iaik.asn1.structures;

import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class AlgorithmID {

  private final String oid;

  public AlgorithmID(String oid) {
    this.oid = oid;
  }

  public String getName() {
    return new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(oid));
  }

  /** The name a JCA provider knows the algorithm by; digests come without a dash, e.g. "SHA1". */
  public String getImplementationName() throws NoSuchAlgorithmException {
    String name = getName();
    if (name.equals(oid)) {
      throw new NoSuchAlgorithmException("Unknown algorithm " + oid);
    }
    return name;
  }

  public String toString() {
    return getName();
  }
}
