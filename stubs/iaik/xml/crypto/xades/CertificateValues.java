// Stand-in for an outside library class (iaik.xml.crypto.xades.CertificateValues): the XAdES
// CertificateValues element with its encapsulated certificates, read from the DOM.
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CertificateValues {

  private final List<EncapsulatedX509Certificate> certificates = new ArrayList<EncapsulatedX509Certificate>();

  CertificateValues(Element e) throws Exception {
    for (Element c : XAdESSignature.children(e, "EncapsulatedX509Certificate")) {
      certificates.add(new EncapsulatedX509Certificate(c));
    }
  }

  public List<EncapsulatedX509Certificate> getCertificates() {
    return certificates;
  }
}
