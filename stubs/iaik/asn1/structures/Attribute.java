// Stand-in for an outside library class (iaik.asn1.structures.Attribute): an X.501 attribute (type
// and value set), read from a BouncyCastle attribute.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import org.bouncycastle.asn1.ASN1Encodable;

public class Attribute {

  protected final org.bouncycastle.asn1.cms.Attribute attribute;

  public Attribute(org.bouncycastle.asn1.cms.Attribute attribute) {
    this.attribute = attribute;
  }

  public ASN1Object[] getValue() {
    ASN1Encodable[] values = attribute.getAttributeValues();
    ASN1Object[] result = new ASN1Object[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = new ASN1Object(values[i]);
    }
    return result;
  }

  public AttributeValue[] getAttributeValues() throws CodingException {
    ASN1Object[] values = getValue();
    AttributeValue[] result = new AttributeValue[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = new AttributeValue(values[i]);
    }
    return result;
  }
}
