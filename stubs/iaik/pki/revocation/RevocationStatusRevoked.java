// Stand-in for an outside library class (iaik.pki.revocation.RevocationStatusRevoked): a certificate
// revoked at a given date.
package iaik.pki.revocation;

import java.util.Date;

public class RevocationStatusRevoked extends RevocationStatus {

  private final Date revocationDate;

  public RevocationStatusRevoked(Date revocationDate, String certificate) {
    super(certificate);
    this.revocationDate = revocationDate;
  }

  public Date getRevocationDate() {
    return revocationDate;
  }

  public String toString() {
    return "Certificate revoked on " + revocationDate + ": " + certificate;
  }
}
