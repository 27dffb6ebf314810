// Stand-in for an outside library class (iaik.pki.revocation.RevocationStatus): the revocation
// status of one certificate; its toString() is a readable message.
package iaik.pki.revocation;

public abstract class RevocationStatus {

  /** The subject of the certificate the status is about. */
  protected final String certificate;

  protected RevocationStatus(String certificate) {
    this.certificate = certificate;
  }
}
