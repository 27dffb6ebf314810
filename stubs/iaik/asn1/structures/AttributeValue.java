// Stand-in for an outside library class (iaik.asn1.structures.AttributeValue): one value of an
// attribute, held as an ASN.1 object (BouncyCastle primitive).
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;

public class AttributeValue {

  private final ASN1Object value;

  public AttributeValue(ASN1Object value) {
    this.value = value;
  }

  public ASN1Object toASN1Object() {
    return value;
  }
}
