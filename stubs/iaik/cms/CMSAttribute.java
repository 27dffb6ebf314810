// Stand-in for an outside library class (iaik.cms.CMSAttribute): an attribute of a CMS SignerInfo,
// read from BouncyCastle's Attribute; time-stamp values come typed by the attribute's OID.
package iaik.cms;

import iaik.asn1.CodingException;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.AttributeValue;
import iaik.pdf.asn1objects.ArchiveTimeStampv3;
import iaik.pdf.asn1objects.SignatureTimeStamp;
import iaik.smime.attributes.SignatureTimeStampToken;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;

public class CMSAttribute extends Attribute {

  CMSAttribute(org.bouncycastle.asn1.cms.Attribute attribute) {
    super(attribute);
  }

  /** The DER encoding of the whole attribute, SEQUENCE { type, SET OF value }. */
  public byte[] getEncoded() {
    try {
      return attribute.getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public AttributeValue[] getAttributeValues() throws CodingException {
    AttributeValue[] values = super.getAttributeValues();
    String type = attribute.getAttrType().getId();
    for (int i = 0; i < values.length; i++) {
      if (type.equals(SignatureTimeStamp.oid.getID())) {
        values[i] = new SignatureTimeStampToken(values[i].toASN1Object());
      } else if (type.equals(ArchiveTimeStampv3.oid.getID())) {
        values[i] = new ArchiveTimeStampv3(values[i].toASN1Object(), null);
      }
    }
    return values;
  }

  /** The first value, or null for an empty value set. */
  public AttributeValue getAttributeValue() throws CodingException {
    AttributeValue[] values = getAttributeValues();
    return values.length == 0 ? null : values[0];
  }
}
