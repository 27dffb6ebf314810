package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Set;

/**
 * The certificates and revocation data that come with a signature or time-stamp.
 */
public interface CertificateValidationData {

  public Set<X509Certificate> getCertificateData();

  public RevocationData getRevocationData();
}
