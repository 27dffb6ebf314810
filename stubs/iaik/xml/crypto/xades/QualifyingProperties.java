// Stand-in for an outside library class (iaik.xml.crypto.xades.QualifyingProperties): the XAdES
// QualifyingProperties element, read from the DOM.
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class QualifyingProperties {

  private final SignedProperties signedProperties;
  private final UnsignedProperties unsignedProperties;

  QualifyingProperties(Element e, XAdESSignature signature) throws Exception {
    Element s = XAdESSignature.child(e, "SignedProperties");
    Element u = XAdESSignature.child(e, "UnsignedProperties");
    signedProperties = s == null ? null : new SignedProperties(s, signature);
    unsignedProperties = u == null ? null : new UnsignedProperties(u, signature);
  }

  public SignedProperties getSignedProperties() {
    return signedProperties;
  }

  public UnsignedProperties getUnsignedProperties() {
    return unsignedProperties;
  }
}
