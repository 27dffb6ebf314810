/*
 * Collects the certificates and revocation data used to validate a CAdES signature. Each
 * constructor copies the SignedDataStream's certificates into a new HashSet and may add extra
 * certificates. Revocation data comes either from the stream itself or from caller arrays passed
 * through buildRevocationData.
 */
package iaik.ades.cades;

import iaik.ades.CertificateValidationData;
import iaik.ades.RevocationData;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CAdESCertificateValidationData
implements CertificateValidationData {
  
  private Set<X509Certificate> certificates;
  private CAdESRevocationData revocationData;
  
  public CAdESCertificateValidationData(SignedDataStream sds) {
    certificates = new HashSet<X509Certificate>(
      Arrays.asList(sds.getX509Certificates()));
    //revocation data
    try {
      revocationData = new CAdESRevocationData(
        sds.getRevocationInfoChoices());
    } catch (CMSParsingException pEx) {
      // If the embedded revocation info cannot be parsed, empty revocation data is used instead,
      // so wrapping the signature still succeeds.
      revocationData = new CAdESRevocationData();
    }
  }
  
  
  /**
   * Revocation info embedded in the stream is ignored here; only the given arrays are used.
   */
  public CAdESCertificateValidationData(SignedDataStream sds, 
    X509CRL[] crlData, OCSPResponse[] ocspData) {
    certificates = new HashSet<X509Certificate>(
      Arrays.asList(sds.getX509Certificates()));
    //revocation data
    revocationData = buildRevocationData(crlData, ocspData);
  }

  public CAdESCertificateValidationData(SignedDataStream sds,
    X509Certificate[] certData, X509CRL[] crlData, OCSPResponse[] ocspData) {
    certificates = new HashSet<X509Certificate>(
      Arrays.asList(sds.getX509Certificates()));
    // Extra certificates join the stream's certificates in the same set, so equal certificates
    // appear only once; a null certData array throws NullPointerException.
    certificates.addAll(Arrays.asList(certData));
    //revocation data
    revocationData = buildRevocationData(crlData, ocspData);
  }

  /**
   * Overridable hook through which the array-based constructors build their revocation data.
   */
  protected CAdESRevocationData buildRevocationData(X509CRL[] crlData, OCSPResponse[] ocspData) {
    return new CAdESRevocationData(crlData, ocspData);
  }

  public Set<X509Certificate> getCertificateData() {
    return certificates;
  }

  public RevocationData getRevocationData() {
    return revocationData;
  }
}
