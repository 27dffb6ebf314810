// Stand-in for an outside library class (iaik.smime.attributes.SignatureTimeStampToken): the value
// of a signature-time-stamp attribute (a time-stamp token ContentInfo).
package iaik.smime.attributes;

import iaik.asn1.ASN1Object;
import iaik.asn1.structures.AttributeValue;

public class SignatureTimeStampToken extends AttributeValue {

  public SignatureTimeStampToken(ASN1Object token) {
    super(token);
  }
}
