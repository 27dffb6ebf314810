// Stand-in for an outside library class (iaik.pki.revocation.RevocationStatusUnknown): a
// certificate whose revocation status could not be determined.
package iaik.pki.revocation;

public class RevocationStatusUnknown extends RevocationStatus {

  private final String unknownReason;

  /** @param unknownReason "ServiceUnavailable" (no revocation data) or "CertificateOnHold" */
  public RevocationStatusUnknown(String unknownReason, String certificate) {
    super(certificate);
    this.unknownReason = unknownReason;
  }

  public String getUnknownReason() {
    return unknownReason;
  }

  public String toString() {
    return ("CertificateOnHold".equals(unknownReason) ? "Certificate on hold"
        : "No usable revocation data") + " (" + unknownReason + "): " + certificate;
  }
}
