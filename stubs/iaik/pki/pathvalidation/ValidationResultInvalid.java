// Stand-in for an outside library class (iaik.pki.pathvalidation.ValidationResultInvalid): a chain
// that failed validation, with the reason and the failing certificate.
package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509Certificate;

import java.util.List;

public class ValidationResultInvalid extends ValidationResult {

  private final String failedReason;
  private final int index;
  private final RevocationStatus certificateStatus;

  /**
   * @param failedReason "CERTIFICATE EXPIRED", "CERTIFICATE NOT YET VALID" or "REVOCATION"
   * @param index the failing certificate, 1 for the end entity
   * @param certificateStatus the revocation status for "REVOCATION", else null
   */
  public ValidationResultInvalid(List<X509Certificate> chain, List<RevocationInfo> revocationInfos,
      String failedReason, int index, RevocationStatus certificateStatus) {
    super(chain, revocationInfos);
    this.failedReason = failedReason;
    this.index = index;
    this.certificateStatus = certificateStatus;
  }

  public String getFailedReason() {
    return failedReason;
  }

  public int getIndex() {
    return index;
  }

  public RevocationStatus getCertificateStatus() {
    return certificateStatus;
  }
}
