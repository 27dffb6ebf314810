/*
 * Holds a certificate set and a RevocationData exactly as passed to the constructor, and both
 * getters return those same references. Later changes to the caller's set are therefore visible
 * here, and null arguments stay null.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Set;

/**
 * Default implementation of the CertificateValidationData.  
 */
public class CertificateValidationDataImpl implements CertificateValidationData { 
  
  private Set<X509Certificate> certificates;
  private RevocationData revocationData;

  public CertificateValidationDataImpl(
    Set<X509Certificate> certificates, RevocationData revocationData) {
    this.certificates = certificates;
    this.revocationData = revocationData;
  }

  public Set<X509Certificate> getCertificateData() {
    return certificates;
  }

  public RevocationData getRevocationData() {
    return revocationData;
  }
}
