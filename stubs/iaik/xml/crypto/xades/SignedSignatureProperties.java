// Stand-in for an outside library class (iaik.xml.crypto.xades.SignedSignatureProperties): the XAdES
// SigningTime and SigningCertificate (or SigningCertificateV2), read from the DOM.
package iaik.xml.crypto.xades;

import java.util.Date;

import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Element;

public class SignedSignatureProperties {

  private final SigningTime signingTime;
  private final SigningCertificate signingCertificate;

  SignedSignatureProperties(Element e) throws Exception {
    Element t = XAdESSignature.child(e, "SigningTime");
    Element c = XAdESSignature.child(e, "SigningCertificate");
    c = c != null ? c : XAdESSignature.child(e, "SigningCertificateV2");
    signingTime = t == null ? null : new SigningTime(DatatypeFactory.newInstance()
        .newXMLGregorianCalendar(t.getTextContent().trim()).toGregorianCalendar().getTime());
    signingCertificate = c == null ? null : new SigningCertificate(c);
  }

  public SigningTime getSigningTime() {
    return signingTime;
  }

  public SigningCertificate getSigningCertificate() {
    return signingCertificate;
  }

  /** The XAdES SigningTime property. */
  public static class SigningTime {

    private final Date date;

    SigningTime(Date date) {
      this.date = date;
    }

    public Date getDate() {
      return new Date(date.getTime());
    }
  }
}
