// Stand-in for an outside library class (iaik.xml.crypto.xades.EncapsulatedX509Certificate): a base64
// certificate of XAdES CertificateValues, parsed as iaik.x509.X509Certificate.
package iaik.xml.crypto.xades;

import iaik.x509.X509Certificate;

import org.w3c.dom.Element;

public class EncapsulatedX509Certificate {

  private final X509Certificate certificate;

  EncapsulatedX509Certificate(Element e) throws Exception {
    certificate = new X509Certificate(XAdESSignature.base64(e));
  }

  public X509Certificate getX509Certificate() {
    return certificate;
  }
}
