// Stand-in for an outside library class (iaik.pdf.parameters.CertificateValidationData): the
// certificates, CRLs and OCSP responses of a PDF DSS dictionary or of one of its VRI entries.
package iaik.pdf.parameters;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

public class CertificateValidationData {

  private final X509Certificate[] certificates;
  private final X509CRL[] crls;
  private final OCSPResponse[] ocspResponses;

  public CertificateValidationData(X509Certificate[] certificates, X509CRL[] crls, OCSPResponse[] ocspResponses) {
    this.certificates = certificates;
    this.crls = crls;
    this.ocspResponses = ocspResponses;
  }

  public X509Certificate[] getCertificates() {
    return certificates.clone();
  }

  public X509CRL[] getCrls() {
    return crls.clone();
  }

  public OCSPResponse[] getOcspResponses() {
    return ocspResponses.clone();
  }
}
