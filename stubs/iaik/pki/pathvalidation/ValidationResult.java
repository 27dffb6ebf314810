// Stand-in for an outside library class (iaik.pki.pathvalidation.ValidationResult): a validated
// certificate chain and the revocation information used for it.
package iaik.pki.pathvalidation;

import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509Certificate;

import java.util.List;

public class ValidationResult {

  private final List<X509Certificate> chain;
  private final List<RevocationInfo> revocationInfos;

  public ValidationResult(List<X509Certificate> chain, List<RevocationInfo> revocationInfos) {
    this.chain = chain;
    this.revocationInfos = revocationInfos;
  }

  /** Element 0 is the end entity, the last one the trust anchor. */
  public List<X509Certificate> getCertificateChain() {
    return chain;
  }

  public List<RevocationInfo> getRevocationInfoList() {
    return revocationInfos;
  }
}
