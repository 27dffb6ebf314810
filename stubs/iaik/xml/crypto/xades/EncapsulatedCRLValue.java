// Stand-in for an outside library class (iaik.xml.crypto.xades.EncapsulatedCRLValue): a base64 CRL of
// XAdES RevocationValues, parsed as iaik.x509.X509CRL.
package iaik.xml.crypto.xades;

import iaik.x509.X509CRL;

import org.w3c.dom.Element;

public class EncapsulatedCRLValue {

  private final X509CRL crl;

  EncapsulatedCRLValue(Element e) throws Exception {
    crl = new X509CRL(XAdESSignature.base64(e));
  }

  public X509CRL getCRL() {
    return crl;
  }
}
