// Stand-in for an outside library class (iaik.xml.crypto.xades.SigningCertificate): the XAdES
// SigningCertificate property, read from the DOM.
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class SigningCertificate {

  private final List<CertID> certIDs = new ArrayList<CertID>();

  SigningCertificate(Element e) throws Exception {
    for (Element c : XAdESSignature.children(e, "Cert")) {
      certIDs.add(new CertID(c));
    }
  }

  public List<CertID> getCertIDs() {
    return certIDs;
  }
}
