// Stand-in for an outside library class (iaik.xml.crypto.xades.UnsignedProperties): the XAdES
// UnsignedProperties element, read from the DOM.
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class UnsignedProperties {

  private final UnsignedSignatureProperties signatureProperties;

  UnsignedProperties(Element e, XAdESSignature signature) throws Exception {
    Element s = XAdESSignature.child(e, "UnsignedSignatureProperties");
    signatureProperties = s == null ? null : new UnsignedSignatureProperties(s, signature);
  }

  public UnsignedSignatureProperties getUnsignedSignatureProperties() {
    return signatureProperties;
  }
}
