// Stand-in for an outside library class (iaik.pki.store.revocation.RevocationInfo): a certificate
// and the revocation sources its status was taken from.
package iaik.pki.store.revocation;

import iaik.x509.X509Certificate;

import java.util.Collection;

public class RevocationInfo {

  private final X509Certificate certificate;
  private final Collection<RevocationSource> sources;

  public RevocationInfo(X509Certificate certificate, Collection<RevocationSource> sources) {
    this.certificate = certificate;
    this.sources = sources;
  }

  public X509Certificate getCertificate() {
    return certificate;
  }

  public Collection<RevocationSource> getRevocationSources() {
    return sources;
  }
}
