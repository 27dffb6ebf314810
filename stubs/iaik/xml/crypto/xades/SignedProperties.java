// Stand-in for an outside library class (iaik.xml.crypto.xades.SignedProperties): the XAdES
// SignedProperties element, read from the DOM.
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class SignedProperties {

  private final SignedSignatureProperties signatureProperties;
  private final SignedDataObjectProperties dataObjectProperties;

  SignedProperties(Element e, XAdESSignature signature) throws Exception {
    Element s = XAdESSignature.child(e, "SignedSignatureProperties");
    Element d = XAdESSignature.child(e, "SignedDataObjectProperties");
    signatureProperties = s == null ? null : new SignedSignatureProperties(s);
    dataObjectProperties = d == null ? null : new SignedDataObjectProperties(d, signature);
  }

  public SignedSignatureProperties getSignedSignatureProperties() {
    return signatureProperties;
  }

  public SignedDataObjectProperties getSignedDataObjectProperties() {
    return dataObjectProperties;
  }
}
