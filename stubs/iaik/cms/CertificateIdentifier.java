// Stand-in for an outside library class (iaik.cms.CertificateIdentifier): identifies a certificate
// by issuer and serial number or by subject key identifier; BouncyCastle's SignerId does the match.
package iaik.cms;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;

public class CertificateIdentifier {

  private final SignerId id;

  public CertificateIdentifier(SignerId id) {
    this.id = id;
  }

  public boolean identifiesCert(X509Certificate cert) {
    try {
      return cert != null && id.match(new X509CertificateHolder(cert.getEncoded()));
    } catch (CertificateEncodingException | IOException e) {
      return false;
    }
  }
}
