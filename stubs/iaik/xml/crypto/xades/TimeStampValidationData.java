// Stand-in for an outside library class (iaik.xml.crypto.xades.TimeStampValidationData): the XAdES
// 1.4.1 TimeStampValidationData element, read from the DOM.
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class TimeStampValidationData {

  private final CertificateValues certificateValues;
  private final RevocationValues revocationValues;

  TimeStampValidationData(Element e) throws Exception {
    Element c = XAdESSignature.child(e, "CertificateValues");
    Element r = XAdESSignature.child(e, "RevocationValues");
    certificateValues = c == null ? null : new CertificateValues(c);
    revocationValues = r == null ? null : new RevocationValues(r);
  }

  public CertificateValues getCertificateValues() {
    return certificateValues;
  }

  public RevocationValues getRevocationValues() {
    return revocationValues;
  }
}
