// Stand-in for an outside library class (iaik.asn1.ASN1Object): the ASN.1 object type the project
// uses without naming it; one ASN.1 value, held as a BouncyCastle ASN1Primitive.
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

public class ASN1Object {

  private final ASN1Primitive primitive;

  public ASN1Object(ASN1Encodable value) {
    primitive = value.toASN1Primitive();
  }

  public ASN1Object(byte[] encoded) throws CodingException {
    try {
      primitive = ASN1Primitive.fromByteArray(encoded);
    } catch (IOException | RuntimeException e) {
      throw new CodingException("Not an ASN.1 encoding", e);
    }
  }

  public ASN1Primitive toASN1Primitive() {
    return primitive;
  }

  public byte[] getEncoded() throws CodingException {
    try {
      return primitive.getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new CodingException("Cannot encode", e);
    }
  }

  /** The dotted string of an OID; a string, integer or octet string value; else the primitive. */
  public Object getValue() {
    if (primitive instanceof ASN1ObjectIdentifier) {
      return ((ASN1ObjectIdentifier) primitive).getId();
    }
    if (primitive instanceof ASN1String) {
      return ((ASN1String) primitive).getString();
    }
    if (primitive instanceof ASN1Integer) {
      return ((ASN1Integer) primitive).getValue();
    }
    if (primitive instanceof ASN1OctetString) {
      return ((ASN1OctetString) primitive).getOctets();
    }
    return primitive;
  }

  public String toString() {
    return primitive.toString();
  }
}
