// Stand-in for an outside library class (iaik.pki.PKIProfile): the trust anchors, the certificate
// store and the alternative CRL distribution point folder that the PKI module works with.
package iaik.pki;

import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PKIProfile {

  private final List<X509Certificate> trustAnchors;
  private final List<X509Certificate> certificates = new ArrayList<X509Certificate>();
  private final String altDp;

  /**
   * @param altDp a folder holding the CRLs that certificates' distribution points name (looked up
   *          by the URL's last path segment), or null to fetch the distribution point URLs
   */
  public PKIProfile(Collection<? extends X509Certificate> trustAnchors,
      Collection<? extends X509Certificate> certificates, String altDp) {
    this.trustAnchors = new ArrayList<X509Certificate>(trustAnchors);
    if (certificates != null) {
      this.certificates.addAll(certificates);
    }
    this.altDp = altDp;
  }

  public List<X509Certificate> getTrustAnchors() {
    return trustAnchors;
  }

  public List<X509Certificate> getCertificates() {
    return certificates;
  }

  public String getAltDp() {
    return altDp;
  }
}
