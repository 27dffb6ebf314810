// Stand-in for an outside library class (iaik.x509.attr.AttributeCertificate): an X.509 attribute
// certificate (v1 or v2), of which only the version is read, with BouncyCastle's ASN.1 parser.
package iaik.x509.attr;

import iaik.asn1.CodingException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class AttributeCertificate {

  private final byte[] encoded;
  private final int version;

  public AttributeCertificate(byte[] encoded) throws CodingException {
    try {
      ASN1Sequence certificate = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoded));
      ASN1Sequence info = ASN1Sequence.getInstance(certificate.getObjectAt(0));
      ASN1Encodable first = info.getObjectAt(0);
      // The version field is absent (v1) in a v1 attribute certificate, 1 (v2) in a v2 one.
      version = first instanceof ASN1Integer ? ((ASN1Integer) first).getValue().intValue() + 1 : 1;
    } catch (IOException | RuntimeException e) {
      throw new CodingException("Not an attribute certificate", e);
    }
    this.encoded = encoded.clone();
  }

  /** The version number: 1 or 2. */
  public int getVersion() {
    return version;
  }

  public byte[] getEncoded() {
    return encoded.clone();
  }
}
